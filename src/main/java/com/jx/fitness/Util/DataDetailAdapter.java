/*
 * Builds the rows of a weight-record detail list. Each row shows the record time, the weight with
 * a Kg suffix and, when a picture can be found, a 40-pixel square thumbnail. The picture path is
 * tried first as a file on disk and then as a content Uri, so both stored forms of path can
 * display.
 */
package com.jx.fitness.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.fitness.FitnessApplication;
import com.jx.fitness.R;
import com.jx.fitness.data.WeightData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 记录细节适配器
 */
public class DataDetailAdapter extends ArrayAdapter<WeightData> {
    /**
     * Layout id given by the caller and inflated for every row. It must contain the detail_time,
     * detail_data and dataPic views.
     */
    private int resourceId;
    final int THUMBSIZE = 40;
    public DataDetailAdapter(Context context, int resource, List<WeightData> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        WeightData data = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        TextView dateText = (TextView)view.findViewById(R.id.detail_time);
        TextView dataText = (TextView)view.findViewById(R.id.detail_data);

        //将数据记录时间转成字符串
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(data.Time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String formatted = format.format(c.getTime());

        dateText.setText(formatted);
        // A weight of 65.5 is shown as "65.5Kg".
        dataText.setText(String.valueOf(data.Weight) + "Kg");

        //有图片则显示
        File file = new File(data.picturePath != null ? data.picturePath : "");
        if(file.exists()) {
            ImageView pic = (ImageView)view.findViewById(R.id.dataPic);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The file is decoded subsampled, so the full-size photo is never held in memory
            // before it is cut down to the thumbnail.
            opts.inSampleSize = 5;
            Bitmap Image = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            //生成缩略图
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(Image, THUMBSIZE, THUMBSIZE);
            pic.setImageBitmap(ThumbImage);
        } else if (data.picturePath != null) {
            //若文件不存在 尝试从Uri读取
            Uri fileUri = Uri.parse(data.picturePath);
            try (InputStream in = FitnessApplication.getContext().getContentResolver().openInputStream(fileUri)) {
                ImageView pic = (ImageView)view.findViewById(R.id.dataPic);
                pic.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(in), THUMBSIZE, THUMBSIZE));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return view;
    }
}
