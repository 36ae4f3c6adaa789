/*
 * Uploads saved error-report text files to a server and deletes each file whose upload is
 * accepted. The constructor fixes the user id and context. SaveAllFilesErrorToDB checks the
 * storage setting and starts a background thread that lists the app's external files folder. For
 * each regular file, SaveErrorToMySQL reads it through OpenTXTFile into one string and hands it to
 * NewError. The device id is fetched once per run on that thread and shared through mDeviceID, so
 * SaveErrorToMySQL relies on the thread setting it first.
 */
package ru.ixbeza.reminder.Error;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import ru.ixbeza.reminder.API.Insert.NewError;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Settings.CheckSettings;

public class ErrorToDB {
    private Integer mID;
    private String mDeviceID;
    private Context mParentContext;

    /**
     * When idUser is null, the id is looked up through Lib.GetIDUser with the given context;
     * otherwise the passed value is kept.
     */
    public ErrorToDB(Integer idUser, Context parentContext){
        if (idUser == null) {
            mID = Lib.GetIDUser(parentContext, true, null, null, false);
        } else
            mID = idUser;

        mParentContext = parentContext;
    }

    /**
     * Returns at once, without starting a thread, when CheckEnableStorage does not give true; the
     * upload work runs off the calling thread.
     */
    public void SaveAllFilesErrorToDB(){
        if(CheckSettings.CheckEnableStorage(false, mParentContext) != true)
            return;

        SaveAllFilesErrorToDBThread saveAllFilesErrorToDBThread = new SaveAllFilesErrorToDBThread();
        saveAllFilesErrorToDBThread.start();
    }

    private class SaveAllFilesErrorToDBThread extends Thread {

        @Override
        public void run() {
            Boolean isSaveErrorToMySQL = false;
            // The folder is the app-specific files directory on external storage, built from the
            // package name; if it is not a directory the run ends with nothing uploaded.
            File externalFolder = new File(Environment.getExternalStorageDirectory().getPath() + String.format("/Android/data/%s/files/", mParentContext.getPackageName() ));
            if(externalFolder.isDirectory() !=  true)
                return;

            //получаем ID устройства
            mDeviceID = Lib.DeviceID(mParentContext);

            File[] sdDirFiles = externalFolder.listFiles();

            // Only regular files are sent, and a file is deleted only after SaveErrorToMySQL
            // returns true, so a failed upload leaves it on disk for the next run.
            for (File file : sdDirFiles) {
                if (file.isFile()) {
                    isSaveErrorToMySQL = SaveErrorToMySQL(file.getName());
                    if (isSaveErrorToMySQL)
                        //если ошибка успешно загружена, то удаляем файл с ошибкой
                        file.delete();
                }
            }
        }
    }

    /**
     * Reads the whole file line by line, joining lines with "\n", then sends the text with the
     * user and device ids; the result is the FlagFinish value NewError holds after Save. The
     * storage setting is checked again for each file, so turning it off mid-run makes later files
     * return false and stay on disk.
     */
    private boolean SaveErrorToMySQL(String FileNameError) {

        if(CheckSettings.CheckEnableStorage(false, mParentContext) != true)
            return false;

        String Error = "";
        String Line = "";

        BufferedReader br = OpenTXTFile(FileNameError);

        // A read error is treated like end of file, so whatever was read before it is still sent.
        while (true) {
            try {
                Line = br.readLine();
            } catch (FileNotFoundException E) {
                Line = null;
            } catch (IOException e) {
                Line = null;
            }
            if (Line == null) {
                break;
            } else{
                Error += Line +"\n";
            }
        }

        try {
            br.close();
        } catch (Exception e) {
        }

        boolean OK = true;

        NewError NewOk = new NewError(mID, mDeviceID, Error);

        NewOk.Save();
        OK = NewOk.FlagFinish;

        return OK;
    }

    /**
     * Returns a reader on the named file inside the app's external files folder, creating the
     * folder if it is missing; returns null when the folder can't be made or the file can't be
     * opened.
     */
    private BufferedReader OpenTXTFile(String TXTFileError){
        // Найти SD карту
        File sdPath = Environment.getExternalStorageDirectory();
        // Добавить к пути имя папки
        sdPath = new File(sdPath.getPath() + String.format("/Android/data/%s/files/", "ru.ixbeza.reminder"));
        // Добавить к пути имя файла
        sdPath = new File(sdPath, TXTFileError);

        File dir = null;

        dir = sdPath.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        } else{
            try {
                return new BufferedReader(new FileReader(sdPath));
            } catch (IOException e) {
                return null;
            }
        }
    }
}
