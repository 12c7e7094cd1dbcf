/*
 * Lets the user crop an image whose file path arrives in the "img" extra, and writes the crop back
 * over that same file. onCreate decodes the file through CameraManager into the ClipImageView. The
 * crop button calls returnResult, which clips the view, saves the result as JPEG to img_path and
 * returns that file's URI with RESULT_OK, while back simply finishes. A guide popup is shown over
 * the image once, tracked by a "crop_guid" flag in the "status" preferences.
 */
package com.app.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.app.service.push.SPManager;
import com.norravio.main.R;

import java.io.File;
import java.io.FileOutputStream;

public class CropActivity extends Activity implements OnClickListener {
    private Button crop , scale_max,scale_min ;
    private ClipImageView imageView;
    public String actionId;
    private Intent data;
    private static int RESULT_LOAD_IMAGE = 1;
    String img_path;
    /**
     * Built at field initialization with this activity as its argument, before onCreate has run.
     */
    CameraManager cameraManager = new CameraManager(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        imageView = (ClipImageView) findViewById(R.id.src_pic);
        img_path=getIntent().getStringExtra("img");
       
        File file=new File(img_path);
        // A decode failure is swallowed, leaving the view empty while both buttons stay active.
        try {
           
            Bitmap bmp = cameraManager.decodeFile(file);
            imageView.setImageBitmap(bmp);
        } catch (Exception e) {
           
        }
        findViewById(R.id.linear_crop).setOnClickListener(this);
        findViewById(R.id.linear_back).setOnClickListener(this);
    }

    public  void returnResult() {
        // Any exception while clipping or writing skips setResult and finish, so the screen stays
        // open.
        try {
            Bitmap bitmap = imageView.clip();
            // Overwrites the source file, so the caller gets its own path back now holding the
            // cropped image at full JPEG quality.
            FileOutputStream fos = new FileOutputStream(new File(img_path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
           
            Intent intent = new Intent();
            Uri uri = Uri.fromFile(new File(img_path));
            intent.setData(uri);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linear_back:
                finish();
                break;
        case R.id.linear_crop:
                returnResult();
                   
                break;
        default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Runs on every focus change, whether focus is gained or lost; the stored flag keeps the
    	// guide from appearing more than once.
    	initGuidePop();
    }
    
    public void initGuidePop(){
        SPManager spManager = SPManager.getInstance(this, "status");
        boolean isIntercep = spManager.getBoolean("crop_guid");
        if(!isIntercep){
        	 View view = View.inflate(this, R.layout.popwindow_crop_guid, null);
             RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_all);
             final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
             // Because this runs from a focus callback, the activity window is already attached
             // when the popup is anchored to imageView.
             window.showAtLocation(imageView, Gravity.CENTER, 0, 0);
             // The flag is set as soon as the guide appears, not when the user dismisses it.
             spManager.putBoolean("crop_guid", true);
             rl.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     window.dismiss();
                 }
             });
        }
    }
}
