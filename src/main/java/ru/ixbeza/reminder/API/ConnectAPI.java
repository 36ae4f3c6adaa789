/*
 * Sends requests to the reminder HTTP API and reads back a JSON array. Connect builds the URL from
 * the reminder.api.url system property (or a built-in default) plus the method path, opens an
 * HttpURLConnection and, when Params is non-null, adds a key parameter and writes the body.
 * ReadAnswer must then be called on the same instance to read the body, cut out the bracketed JSON
 * array, disconnect and parse it. Errors in either step set mFlagError and mErrorString instead of
 * throwing, so callers check the return value. POST is a separate path that sends a JSONObject as
 * a form field on a background AsyncTask and never touches mConnect.
 */
package ru.ixbeza.reminder.API;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.Lib.Lib;

/*Подключение через API*/
public class ConnectAPI
{
    /*Public*/
    public String mAnswerString = null;
    /**Текст ошибки*/
    public String mErrorString = "";
    /**Флаг наличия ошибки*/
    public Boolean mFlagError = false;

    /**
     * Opened by Connect and used, then disconnected, by ReadAnswer; it stays null until Connect
     * opens it.
     */
    public HttpURLConnection mConnect;
    /**JSON-ответ на запрос*/
    public JSONArray mResultArray;

    /*Constructor*/
    public ConnectAPI()
    {
        super();
    }

    /**
     * Попытка соединения API сервером
     *
     * @param  MethodAPI - метод API
     * @param  MethodConnect - метод соединения
     * @param  Params - параметры метода MethodAPI
     * @return         При удачном соединении - возвращается true, иначе - false
     */
    public Boolean Connect(String MethodAPI, String MethodConnect, String Params)
    {
        // MethodAPI is appended to the base as-is, e.g. "login/NewUser.php".
        String link = System.getProperty("reminder.api.url", "http://203.0.113.35/API/REMINDER/") + MethodAPI;

        try
        {
            URL url = new URL(link);

            mConnect=(HttpURLConnection)url.openConnection();
            mConnect.setRequestMethod(MethodConnect);
            mConnect.setDoInput(true);
            // Only a non-null Params produces a request body, and the key travels inside that
            // body, so calls without Params send no key.
            if(Params!=null)
            {
                Params += "&key=" + Lib.DecryptString("WcZ;Rb586HcCVSUE");
                mConnect.setDoOutput(true);
                // getOutputStream implicitly connects, so setDoOutput and the header must be set
                // before the write below.
                mConnect.setRequestProperty("Content-Length", "" + Integer.toString(Params.getBytes().length));
                mConnect.getOutputStream().write(Params.getBytes("UTF-8"));
            };

            /*Соединяем*/
            mConnect.connect();
        }
        catch(Exception ex)
        {
            // Any failure, such as a malformed URL or an I/O error while writing the body, is
            // recorded in the fields and reported as false rather than thrown.
            mFlagError=true;
            mErrorString=ex.toString();
            return false;
        }
        return true;
    }

    /**
     * Чтение ответа от сервера
     *
     * @return         Если все удачно - в виде JSONArray, если нет - null
     *
     */
    public JSONArray ReadAnswer()
    {
        String buff=null;
        String result=null;

        try
        {
            InputStream input=mConnect.getInputStream();
            BufferedReader in=new BufferedReader(new InputStreamReader(input,"UTF-8"));
            StringBuilder sb=new StringBuilder();

            while ((buff=in.readLine())!=null)
            {
                sb.append(buff);
            }
            // Lines were joined without separators; the next step keeps only the text from the
            // first '[' to the first ']' inclusive, e.g. 'ok[{"id":5}]' becomes '[{"id":5}]', and
            // a body with no '[' makes substring throw into the catch below.
            result=sb.toString();
            /*Выделяем JSON*/
            result=result.substring(result.indexOf("["),result.indexOf("]")+1);
            /*Закрываем поток*/
            input.close();
            in.close();
        }
        catch(Exception ex)
        {
            mFlagError=true;
            mErrorString=ex.toString();
        }
        finally
        {
            /*Отключаемся*/
            mConnect.disconnect();
        };

        // mFlagError is never cleared on this instance, so a failure recorded earlier by Connect
        // also makes this return null.
        if(mFlagError)
            return null;

        /*Парсинг полученного ответа*/
        if(result == null || result.trim().equals(""))
        {
            return null;
        };
        try
        {
            // Text that is not valid JSON array syntax throws here and is recorded as an error.
            return new JSONArray(result);
        }
        catch (Exception ex)
        {
            mFlagError=true;
            mErrorString=ex.toString();
        };

        return null;
    }

    /**
     * Returns without waiting: the JSON text is sent as the single form field "parameters", no
     * result is handed back, and failures only set this instance's error fields from the
     * background thread.
     */
    public void POST(String Method, JSONObject JSON)
    {
        new POSTTask().execute(System.getProperty("reminder.api.url", "http://203.0.113.35/API/REMINDER/") + Method, JSON.toString());
    }

    public class POSTTask extends AsyncTask<String, String, String>
    {
        /**
         * Set in onPostExecute on the main thread after doInBackground returns; nothing in this
         * class reads it.
         */
        Boolean mFlagFinish = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                BasicResponseHandler responseHandler = new BasicResponseHandler();

                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();

                parameters.add(new BasicNameValuePair("parameters", params[1]));

                httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

                // BasicResponseHandler throws for status codes of 300 and above, so such replies
                // land in the catch block; the response text is not used.
                String response = httpclient.execute(httpPost, responseHandler);
            }
            catch(Exception ex)
            {
                // These are the enclosing ConnectAPI's fields, reached through the inner-class
                // reference.
                mFlagError = true;
                mErrorString = ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            mFlagFinish=true;
        }
    }
}
