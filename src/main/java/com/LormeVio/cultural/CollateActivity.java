/*
 * Shows a bilingual error-report form and sends it over SOAP. onCreate reads the extras, picks
 * Chinese or English texts once from the saved language, and wires back and send. Send rejects
 * blank text, disables itself against double sends, and runs AsyncCallWS_setCollate on the thread
 * pool. The task's result decides between a thanks toast with closing, or re-enabling send with a
 * failure toast.
 */
package com.LormeVio.cultural;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.model.DefaultString;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Data-error report (勘誤) for one heritage case, started by MapDetailPage with Name,
 * headCityName, assetsClassifyName and caseid. The user writes what is wrong and the report goes
 * to the service as setCollate(caseid, Name, content).
 */
public class CollateActivity extends Activity {

    private String Name;
    private String caseid;
    private EditText et_content;
    private Button bt_send;
    /**
     * Set once in onCreate, and every label and toast reads it. A language change while this
     * screen is open shows only on the next visit.
     */
    private boolean chinese;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collate_activity);

        Bundle b = getIntent().getExtras();
        Name = b.getString("Name");
        caseid = b.getString("caseid");
        String headCityName = b.getString("headCityName");
        String assetsClassifyName = b.getString("assetsClassifyName");
        // Any language other than the Chinese one gets the English texts.
        chinese = UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE);

        ((TextView) findViewById(R.id.collate_title)).setText(chinese ? "資料勘誤" : "Report an error");
        ((TextView) findViewById(R.id.collate_name)).setText(Name);
        // The city and class are null when the detail page had not loaded yet; they are then left out.
        StringBuilder info = new StringBuilder();
        if (headCityName != null) info.append(headCityName);
        // Example: city A and class B give "A / B"; only B gives "B"; neither leaves the line
        // empty.
        if (assetsClassifyName != null) info.append(info.length() > 0 ? " / " : "").append(assetsClassifyName);
        ((TextView) findViewById(R.id.collate_info)).setText(info.toString());
        et_content = (EditText) findViewById(R.id.collate_content);
        et_content.setHint(chinese ? "請描述需要更正的內容" : "Describe what should be corrected");

        Button bt_back = (Button) findViewById(R.id.collate_back);
        bt_back.setText(chinese ? "返回" : "Back");
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_send = (Button) findViewById(R.id.collate_send);
        bt_send.setText(chinese ? "送出" : "Send");
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(CollateActivity.this, chinese ? "請輸入勘誤內容" : "Please enter the correction", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled until the task ends. onPostExecute re-enables it only on failure, since
                // success closes the screen.
                bt_send.setEnabled(false);
                // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                new AsyncCallWS_setCollate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
            }
        });
    }

    /**
     * Sends the report; returns the reply text, or null when the call failed or the server said
     * HasError.
     */
    private class AsyncCallWS_setCollate extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String NAMESPACE = getString(R.string.WebNAMESPACE);
            // The method name is fixed here, while the namespace comes from resources.
            String METHOD_NAME = "setCollate";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("caseid", caseid);
            request.addProperty("Name", Name);
            request.addProperty("content", params[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                // Created the first time it is needed and shared through UserDataSetting with the
                // other senders.
                if (UserDataSetting.mLoadCAs == null)
                    UserDataSetting.mLoadCAs = new LoadCAs(CollateActivity.this);
                // Uses the first transport and the first namespace, unlike the antiquities
                // senders, which use the second pair.
                HttpsTransportSE transport = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                // The SOAP action is the namespace followed directly by the method name.
                transport.call(NAMESPACE + METHOD_NAME, envelope);
                Object response = envelope.getResponse();
                // A null reply or "HasError" falls through to null, the same outcome as an
                // exception.
                if (response != null && !response.toString().equals("HasError"))
                    return response.toString();
            } catch (Exception ex) {
                System.out.println("CollateActivity setCollate exception " + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any non-null reply counts as success; its text is not read.
            if (result != null) {
                Toast.makeText(CollateActivity.this, chinese ? "感謝您的回報" : "Thank you for your report", Toast.LENGTH_LONG).show();
                finish();
            } else {
                bt_send.setEnabled(true);
                Toast.makeText(CollateActivity.this, chinese ? "送出失敗，請稍後再試" : "Sending failed, please try again later", Toast.LENGTH_LONG).show();
            }
        }
    }
}
