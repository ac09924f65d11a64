// Stand-in for the com.theartofdev.edmodo.cropper library: a minimal crop screen built in code.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    private CropImageView cropView;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        Bitmap bitmap;
        try {
            bitmap = loadBitmap(intent.getData());
        } catch (Exception e) {
            finishWithError(e);
            return;
        }

        cropView = new CropImageView(this);
        Object guidelines = intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines instanceof CropImageView.Guidelines) {
            cropView.setGuidelines((CropImageView.Guidelines) guidelines);
        }
        cropView.setImageBitmap(bitmap);

        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(cropButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    // Never returns null: an unreadable picture is reported as an IOException.
    private Bitmap loadBitmap(Uri source) throws IOException {
        Bitmap bitmap = null;
        if (source != null && "file".equals(source.getScheme())) {
            // Decodes at full size here, unlike the library, which samples large pictures down
            // before cropping.
            bitmap = BitmapFactory.decodeFile(source.getPath());
        } else if (source != null) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) {
            throw new IOException("Cannot read image: " + source);
        }
        return bitmap;
    }

    private void crop() {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 95 in this stub; the library's default output quality is 90.
            if (!cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("Cannot write " + file);
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    // The library reports failures with RESULT_OK; callers check getError().
    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_ERROR, error);
        // Errors come back with RESULT_OK in this stub, unlike the library, which returns
        // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE for a failed crop.
        setResult(RESULT_OK, result);
        finish();
    }
}
