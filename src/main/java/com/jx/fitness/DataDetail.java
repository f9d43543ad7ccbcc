/*
 * Shows one weight entry passed in the launching intent under "data": its date, its time, its
 * weight with a "Kg" suffix and, when it has a picture path, a downsampled photo turned upright
 * from its EXIF orientation. The delete action removes the entry from the local store by Id, asks
 * the sync process to delete it by its timestamp, records an analytics event and returns RESULT_OK
 * to the caller before finishing. The resume and pause hooks report the screen to Umeng analytics.
 */
package com.jx.fitness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.fitness.Process.SyncDataProcess;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.WeightData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DataDetail extends ActionBarActivity {
    /**
     * Set once in onCreate and read both by InitView and by the delete action.
     */
    private WeightData data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_detail);

        Intent intent = getIntent();
        // The caller must put a WeightData under "data", because InitView reads its fields at
        // once.
        data = (WeightData)intent.getSerializableExtra("data");
        InitView(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_data_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item goes to the superclass.
        boolean ret = true;
        switch (item.getItemId()){
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_del:
                // An Id of -1 skips the delete entirely, and the screen stays open.
                if(data != null && data.Id != -1) {
                    QueryData queryData = new QueryData(this);
                    // The local row is removed by Id, but the sync request is keyed by the entry's
                    // Time, so both values must match the same record.
                    queryData.DelWeight(data.Id);
                    SyncDataProcess.SyncDelWeight(this,data.Time);
                    MobclickAgent.onEvent(this,"remove_weight");
                    // The intent carries no extras; only the RESULT_OK code tells the caller to
                    // reload.
                    Intent intent = new Intent(this, MainActivity.class);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    private void InitView(WeightData data){
        TextView text = (TextView)findViewById(R.id.dateText);
        Calendar c = Calendar.getInstance();
        // Time is in epoch milliseconds, and both the date and the clock text come from this one
        // Calendar in the default time zone.
        c.setTimeInMillis(data.Time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String dataStr = formatter.format(c.getTime());
        text.setText(dataStr);

        formatter = new SimpleDateFormat("HH:mm");
        dataStr = formatter.format(c.getTime());
        text = (TextView)findViewById(R.id.timeText);
        text.setText(dataStr);

        text = (TextView)findViewById(R.id.dataText);
        // The value is concatenated directly, so a weight of 65 shows as "65Kg".
        text.setText(data.Weight+"Kg");
        // picturePath must be non-null; an empty path means the entry has no photo.
        if(!data.picturePath.isEmpty()){
            File imageFile = new File(data.picturePath);
            ImageView dataPhoto = (ImageView)findViewById(R.id.dataPhoto);
            if(dataPhoto!=null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize above 1 makes the decoder return a smaller bitmap, which keeps
                // large camera photos from filling memory.
                options.inSampleSize = 5;
                // decodeFile returns null when the file can't be decoded; the getWidth call below
                // then throws, and the NullPointerException handler catches it.
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                // The identity matrix is left unchanged for orientations the switch doesn't match,
                // so those bitmaps are copied as they are.
                Matrix mat = new Matrix();
                try {
                    ExifInterface ei = new ExifInterface(data.picturePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    // The 90, 180 and 270 degree EXIF rotations are applied; any other orientation
                    // is shown as decoded.
                    switch (orientation ) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            mat.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            mat.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            mat.postRotate(270);
                            break;
                        default:
                            break;
                    }
                    // Drawing through the rotation matrix swaps width and height for 90 and 270
                    // degrees; filtering smooths the resampled pixels.
                    Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), mat, true);

                    dataPhoto.setImageBitmap(bMapRotate);
                } catch (IOException e) {
                    // If the file or its EXIF data can't be read, the image view keeps its layout
                    // default and the error is only logged.
                    Log.e("DataDetail",e.toString());
                } catch (NullPointerException e) {
                    Log.e("DataDetail",e.toString());
                }
            }
        }
    }
}
