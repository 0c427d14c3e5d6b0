package app.belneno;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;


import java.io.IOException;

/**
 * Reports the upload outcome through uploadResult: false on failure, true on success.
 */
public final class UploadCallback implements Callback {

    public final RuleImportExport ruleImportExport;

    public UploadCallback(RuleImportExport ruleImportExport) {
        this.ruleImportExport = ruleImportExport;
    }


    @Override
    public final void onFailure(Call call, IOException e) {
        Log.d("LOGS_TT", "onResponse: File upload failed");
        e.printStackTrace();
        ((MutableLiveData)this.ruleImportExport.uploadResult).postValue(false);
    }


    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // When the body is null, nothing is posted, so observers of uploadResult receive no
        // result for this call.
        if (response.body() != null) {
            RuleImportExport importExporter = this.ruleImportExport;
            // Any status code outside the success range reports false. A successful status reports true.
            if (!response.isSuccessful()) {
                Log.d("LOGS_TT", "onResponse: File upload failed, response: " + response.toString());
                response.close();
                ((MutableLiveData)importExporter.uploadResult).postValue(false);
                return;
            }
            // The text is read before success is reported and is only logged.
            String string = response.body().string();
            Log.d("LOGS_TT", "onResponse: File uploaded successfully, response: " + response.toString());
            Log.d("LOGS_TT", "onResponse: response body: " + string);
            ((MutableLiveData)importExporter.uploadResult).postValue(true);
        }
    }
}
