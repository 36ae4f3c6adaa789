/*
 * Registers a new device user by posting device id, OS API level, country, device info and a fixed
 * control number to login/NewUser.php on a worker thread. run stores the server-assigned "id" in
 * ResultID. Every failure path, including a timeout seen by Save, leaves ResultID at -1, so
 * callers can read ResultID after Save returns false.
 */
package ru.ixbeza.reminder.API.Insert;

import android.os.Build;

import org.json.JSONArray;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Lib.Lib;

/*Добавление нового пользователя*/
public class NewUser extends RunAPIMethod
{
    /*Private*/
    private String ID_Device;
    private String VersionOS;
    private String DeviceInfo;
    private String ID_Country;

    /*Public*/
    public Integer ResultID;

    public NewUser(String IDDevice, String IDCountry, String DeviceInfo)
    {
        super();
        ID_Device = IDDevice;
        ID_Country = IDCountry;
        // SDK_INT is the numeric API level, e.g. 21, not the release name.
        VersionOS = Integer.toString(Build.VERSION.SDK_INT);
        this.DeviceInfo = DeviceInfo;
    }

    @Override
    public void run()
    {
        // Double.toString(212.0) always yields the text "212.0".
        String params = "iddevice=" + ID_Device + "&version_os=" + VersionOS + "&idcountry=" + ID_Country + "&deviceinfo=" + DeviceInfo + "&control_number_for_encrypt=" + Double.toString(212.0);
        ConnectAPI connect = new ConnectAPI();

        /*Подключаемся*/
        if(!connect.Connect("login/NewUser.php", "POST", params))
        {
            setErrorConnect();
            // Here -1 marks a missing id, whereas the other insert classes use null.
            ResultID = -1;
            return;
        };

        /*Получаем ответ сервера*/
        JSONArray JSONResult = connect.ReadAnswer();

        /*Проверка корректности получения ответа*/
        if(!isResultOK(JSONResult))
        {
            ResultID = -1;
            return;
        };

        /*Парсинг результата*/
        try
        {
            ResultID = Lib.GetIntegerValueFromJSON(JSONResult.getJSONObject(0),"id");
            FinishExecute = true;
        }
        catch (Exception ex)
        {
            setErrorGetResult();
            ResultID = -1;
            return;
        };
    }

    public Boolean Save()
    {
        if(RunMethod(5000))
        {
            return true;
        };

        // Covers the timeout case, where run has not reached any of its own -1 assignments.
        ResultID = -1;
        return false;
    }
}
