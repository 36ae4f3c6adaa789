/*
 * Logs an app visit by posting the user id, Android release name, app version name and version
 * code to login/NewVisit.php on a worker thread. The version values are captured once in the
 * constructor from Build and BuildConfig. Save waits up to five seconds and returns true when run
 * finished without a connection error; the reply content is ignored.
 */
package ru.ixbeza.reminder.API.Insert;

import android.os.Build;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.BuildConfig;

/*Регистрация посещения*/
public class NewVisit extends RunAPIMethod
{
    /*Private*/
    private int VersionCode = 0;
    private int IDUser;
    private String VersionOS;
    private String VersionApp;

    /*Constructor*/
    public NewVisit(int IDUser)
    {
        super();
        this.IDUser = IDUser;
        // RELEASE is the user-visible version string, unlike the SDK_INT level that NewUser sends.
        VersionOS = Build.VERSION.RELEASE;
        VersionApp = BuildConfig.VERSION_NAME;
        VersionCode = BuildConfig.VERSION_CODE;
    }

    @Override
    public void run()
    {
        /*Составление параметров*/
        String params = "iduser=" + Integer.toString(IDUser) + "&version_os=" + VersionOS + "&version_app=" + VersionApp + "&num_version_app=" + Integer.toString(VersionCode);

        ConnectAPI connect = new ConnectAPI();

        /*Подключаемся*/
        if(!connect.Connect("login/NewVisit.php", "POST", params))
        {
            setErrorConnect();
            return;
        };

        /*Получаем ответ сервера*/
        connect.ReadAnswer();

        // A failed or unparsable reply does not set FlagError here, so the visit still counts as
        // saved.
        FinishExecute = true;
    }

    /**
     * Создания нового посещения
     *
     * @return         true - если все удачно, иначе - false
     */
    public Boolean Save()
    {
        if(RunMethod(5000))
        {
            return true;
        };
        return false;
    }
}
