/*
 * Entry screen that moves on to MainActivity once storage permission is available. It starts
 * MainActivity at once when checkStoragePermission returns true, and otherwise waits for the
 * system to report the permission result.
 */
package com.renrira.statussaverforwhatsapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.renrira.statussaverforwhatsapp.utils.AppHelper;

public class SplashActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);




       // When this returns false, nothing starts here, and the flow continues in
       // onRequestPermissionsResult.
       if(AppHelper.checkStoragePermission(this)) {

           Intent intent=new Intent(SplashActivity.this,MainActivity.class);
           startActivity(intent);

       }




    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            }
            default:
                // Other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }




}
