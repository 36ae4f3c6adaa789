/*
 * Reports an error text for a user and device to errors/newerror.php, running the request on its
 * own thread through RunAPIMethod and waiting up to three seconds in Save. The server's reply is
 * read only to complete and close the connection; its content is ignored.
 */
package ru.ixbeza.reminder.API.Insert;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;

public class NewError extends RunAPIMethod
{
    /*Private*/
    private String mText_Error;
    private int mIDUser;
    private String mDeviceID;

    /*Public*/
    public Boolean FlagFinish = false;

    public NewError(int IDUser, String DeviceID, String Text_Error)
    {
        super();
        mIDUser = IDUser;
        mDeviceID = DeviceID;
        mText_Error = Text_Error;
    }

    @Override
    public void run()
    {
        String params = "iduser=" + Integer.toString(mIDUser) + "&iddevice=" + mDeviceID + "&text_error=" + mText_Error;
        ConnectAPI connect = new ConnectAPI();

        /*Підключаємося*/
        if(!connect.Connect("errors/newerror.php", "POST", params))
        {
            setErrorConnect();
            return;
        };

        /*Получаем ответ сервера*/
        connect.ReadAnswer();

        // FinishExecute ends the wait loop in RunMethod; FlagFinish is a separate public signal.
        FlagFinish = true;
        FinishExecute = true;
    }

    public void Save()
    {
        // The result of RunMethod is not acted on; failures stay visible in FlagError and
        // CodeError.
        if(!RunMethod(3000))
        {

        };
    }
}
