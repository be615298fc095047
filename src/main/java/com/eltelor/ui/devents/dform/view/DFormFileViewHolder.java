/*
 * Lets the user attach a file or picture to a form field and keeps it as a Base64 string. A click
 * starts a system chooser, for PDFs or for images, under a request code taken from the wrapper id.
 * onActivityResult handles only results carrying that code. It works out the display name and then
 * stores either a re-encoded JPEG or the raw file bytes, in both cases Base64-encoded. isValid and
 * getValue read that string.
 */
package com.eltelor.ui.devents.dform.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.eltelor.R;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedFiles;
import com.eltelor.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DFormFileViewHolder extends DFormViewHolder<String, DWrappedFiles> {
	public static final int LAYOUT = R.layout.event_file_view;
	public static final String TAG = "DFormFileView";
	private DWrappedFiles formWrapper;
	private int targetImageView;
	/**
	 * Results whose request code differs are ignored, so every file row on screen needs its own
	 * numeric id.
	 */
	public int requestCoder;
    public TextView fileError;
	public TextView filename;

	public ImageView imageView;
	public CardView fileClicker;
	public TextView fileLabel;
	/**
	 * Empty until a file is read successfully, and isValid treats empty as nothing uploaded.
	 */
	String fileBase64="";

	Context context;
	Activity activity;


	public DFormFileViewHolder(View containerView) {
		super(containerView);
		fileLabel = containerView.findViewById(R.id.fileLabel);
		filename = containerView.findViewById(R.id.fileName);
		fileClicker = containerView.findViewById(R.id.customer_photoSelect_card);
		imageView = containerView.findViewById(R.id.photo_imageView);
        fileError = containerView.findViewById(R.id.error_text);
	}
	
	@Override
	public void assignMeta(Context context, DFormWrapper wrapper) {
		this.context  = context;
		this.formWrapper = (DWrappedFiles) wrapper;
		this.fileLabel.setText(this.formWrapper.label);
		Log.e(TAG, "assignMeta: "+formWrapper.fileType );
        // The wrapper id must be a plain integer, or Integer.parseInt throws NumberFormatException
        // here.
        requestCoder = (Integer.parseInt(this.formWrapper.id));
        fileClicker.setOnClickListener(view -> {
			Intent intent = new Intent();
			// Only a fileType that lowercases to exactly "filepdf" opens the PDF picker; every
			// other value opens the image picker.
			if(this.formWrapper.fileType.toLowerCase().matches("filepdf")){
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("application/pdf");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
			} else {
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
			}
			// The context passed to assignMeta must be an Activity, because the result goes back
			// through that activity.
			activity = (Activity)context;
			activity.startActivityForResult(Intent.createChooser(intent, "Choose File"), requestCoder);
		});
	}
	
	@Override
	public DWrappedFiles getWrapper() {
		return formWrapper;
	}
	
	@Override
	public boolean isValid() {
	    if(fileBase64.isEmpty()){
	        Toast.makeText(context, "Please Upload Files", Toast.LENGTH_SHORT).show();
	        fileError.setVisibility(View.VISIBLE);
            fileError.setText("Please Upload File");

            return false;
        } else {
            fileError.setVisibility(View.GONE);

        }
		return true;
	}
	
	@Override
	public String getValue() {
		return fileBase64;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == requestCoder && resultCode == Activity.RESULT_OK && data != null) {
			Log.e(TAG, "onActivityResult: dataString  " + data.getDataString());
				Uri returnedUri = data.getData();
				String filePath = returnedUri.toString();
				File f = new File(returnedUri.toString());
				String path = f.getAbsolutePath();
                String encode ="";
				String displayName = "";
				// Content URIs get their name from the provider's DISPLAY_NAME column, and file
				// URIs from the path. Any other scheme leaves the name empty, which sends it to
				// the non-image branch.
				if (filePath.startsWith("content://")) {
					Cursor cursor = null;
					try {
						cursor = context.getContentResolver().query(returnedUri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} else if (filePath.startsWith("file://")) {
					displayName = f.getName();
				}
            Log.e(TAG, "onActivityResult: datauri "+returnedUri);
				Log.e(TAG, "onActivityResult: dataname "+displayName);
			// Matching is a substring test on the lowercased name. So "Photo.JPG" takes the image
			// path, and so does "a.jpeg.pdf".
			if(displayName.toLowerCase().contains(".jpeg") || displayName.toLowerCase().contains(".jpg") || displayName.toLowerCase().contains(".png") ){

			try {


				Bitmap bitmap  = MediaStore.Images.Media.getBitmap(context.getContentResolver(), returnedUri);
                bitmap = ImageUtils.scaleDownLargeBitmap(bitmap);
				Log.e(TAG, "onActivityResult:  Bitmap 2 "+bitmap);
				// The scaled bitmap is saved under a millisecond-timestamped name, so repeated
				// picks do not overwrite each other.
				Uri targetUri = ImageUtils.saveBitmapAndGetUri(context,bitmap, "image_"+ System.currentTimeMillis() +".jpeg");
				if (bitmap == null) {
					Toast.makeText(context, "Error saving image", Toast.LENGTH_SHORT).show();
				} else {
					Log.e(TAG, "onActivityResult: "+bitmap );
					imageView.setVisibility(View.VISIBLE);
					filename.setVisibility(View.GONE);
					imageView.setImageURI(targetUri);
					// The saved copy is reopened and decoded, and that decoded bitmap is what gets
					// encoded as JPEG.
					try (InputStream inputStream = context.getContentResolver().openInputStream(targetUri)) {
						Log.e(TAG, "onActivityResult: inputStream "+inputStream);
						final Bitmap selectedImage = BitmapFactory.decodeStream(inputStream);
						Log.e(TAG, "onActivityResult: selected image"+selectedImage);

						// To encoded our image with base64
						encode = encodeImage(selectedImage);
					} catch (IOException e) {
						e.printStackTrace();
					}
                    // If reopening or decoding throws IOException, encode is still empty, so
                    // fileBase64 becomes empty and isValid then fails.
                    fileBase64 = encode;
				}

			} catch (IOException e) {
				Toast.makeText(context, "Sorry, could not import image. Please try again", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				Log.e(TAG, " Image onActivityResult: the catch " + e.getMessage() );

			}
		} else {
            // Non-image files are stored as their raw bytes. convertToString returns an empty
            // string if reading fails.
            fileBase64 = convertToString(returnedUri);
			fileBase64 = fileBase64.replace(" ", "");

			filename.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			filename.setText(displayName);
		}
		}
		
	}

	/**
	 * Returns true only when decoding succeeds and the length, without spaces, is a multiple of 4.
	 * A 4-character decodable string passes, while a 5-character one fails on length.
	 */
	public boolean IsBase64Encoded(final String str) {
		try {
			// If no exception is caught, then it is possibly a base64 encoded string
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			if (str.replace(" ", "").length() % 4 == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("ViewHolders", "IsBase64Encoded: ");
			// If exception is caught, then it is not a base64 encoded string
			return false;
		}
	}
	/**
	 * Compresses at quality 100 and encodes with NO_WRAP, so the result has no line breaks.
	 */
	private String encodeImage(Bitmap bm, Bitmap.CompressFormat type)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(type, 100, baos);
		byte[] b = baos.toByteArray();

		return Base64.encodeToString(b, Base64.NO_WRAP);
	}
	private String encodeImage(Bitmap bm)
	{
		return encodeImage(bm, Bitmap.CompressFormat.JPEG);
	}
	public String convertToString(Uri filePath)
	{
		String base64 = "";
		try (InputStream inputStream = context.getContentResolver().openInputStream(filePath))
		{
			base64 = Base64.encodeToString(getBytes(inputStream), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return base64;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; for example, 2500 bytes arrive
	 * as 1024, 1024 and 452. It leaves the stream open, and the caller's try-with-resources closes
	 * it.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}
}
