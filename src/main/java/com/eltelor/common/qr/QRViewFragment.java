/*
 * Shows the signed-in user's own QR code, with their full name and mobile number taken from the
 * static UserCore fields when the view is created. The code encodes UserCore.customerId as a
 * 600x600 pixel QR image. Any failure while encoding is caught and printed, which leaves the image
 * view empty.
 */
package com.eltelor.common.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.eltelor.R;
import com.eltelor.prabhupay.core.UserCore;

public class QRViewFragment extends Fragment {

    /**
     * Both the width and the height of the encoded matrix, so the bitmap is square.
     */
    private static final int QR_CODE_SIZE = 600; //pixels

    private ImageView qr_code;
    private TextView textViewFullName;
    private TextView mobileNumber;

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrview, container, false);

        qr_code = view.findViewById(R.id.my_qr_code);
        textViewFullName = view.findViewById(R.id.full_name);
        mobileNumber = view.findViewById(R.id.mobile_number);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String fName = UserCore.fullName;

        // An empty or null name hides the label rather than leaving a blank line.
        if (TextUtils.isEmpty(fName))
            textViewFullName.setVisibility(View.GONE);
        else
            textViewFullName.setText(fName);

        mobileNumber.setText(UserCore.mobileNumber);

        try {
            // MultiFormatWriter dispatches to ZXing's QR writer for QR_CODE. An exception here
            // skips setImageBitmap, so no code is shown.
            final BitMatrix bitMatrix = new MultiFormatWriter().encode(
                    UserCore.customerId, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // BarcodeEncoder turns each set matrix cell into a black pixel and each unset cell
            // into a white pixel.
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qr_code.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
