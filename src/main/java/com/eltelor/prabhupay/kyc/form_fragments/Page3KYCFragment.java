/*
 * Drives the third KYC form page, where the user enters identity document details, optional
 * disability details and four image attachments, then accepts the terms and submits. The fragment
 * edits the host activity's shared KycDetails model. Fields are filled from that model, falling
 * back to the activity's static saved copy, and are written back on pause and before upload.
 * Picked images are scaled, saved to a new file, recorded in KycPref and shown in their preview.
 * Submission runs three checks in order, calls the KYC repository through reflection, and on
 * success asks the activity to swap to fragment 4.
 */
package com.eltelor.prabhupay.kyc.form_fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.kyc.KYCDetailsRegistrationActivity;
import com.eltelor.prabhupay.kyc.KycContracts;
import com.eltelor.prabhupay.kyc.KycPref;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.Converter;
import com.eltelor.utils.HashChecker;
import com.eltelor.utils.ImageUtils;
import com.eltelor.utils.JsonAsset;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Page3KYCFragment extends Fragment {
	private static final String TAG = "Page3KYCFragment";
	/**
	 * model is the activity's live object, re-read in onStart; savedModel is the activity's static
	 * savedModels, used only as a fallback when a field of model is empty.
	 */
	private KycDetails model, savedModel;
	private DropdownSelectView documentType, dateMode;
	private FormInputView idNumber, idIssuedFromInput;
	private CheckBox iAgreeCheckBox;
	private TextView page1, page2;
	private ImageView disabilityDocumentIV, documentFrontIV, documentBackIV, photoIV;
	private CardView disabilityDocumentSelect;
	private DatePickerView documentIssuedDate;
	/**
	 * Nepali types are a plain string array while Indian types are NameValue pairs; setupForm
	 * picks one by nationality.
	 */
	private String[] identificationTypesNP;
	private List<DropdownSelectView.NameValue> identificationTypesIN;
	private AnimButton submit;
	private DropdownSelectView idIssuedFrom,disabilityType;
	private LinearLayout disabilityForm;
	private CheckBox isDisabled;
	private ScrollView scroll_kyc3;
	private Context context;

	public static Page3KYCFragment newInstance() {
		return new Page3KYCFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_page3_kyc, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		identificationTypesNP = KycContracts.IdentificationTypesNP;
		identificationTypesIN = KycContracts.identificationTypesIN();
		// These two strings are the mode keys also passed to updateDateMode, setDateMode and
		// getDate.
		String[] DateModes = new String[]{"AD", "BS"};

		scroll_kyc3 = view.findViewById(R.id.scrollview_kyc3);
		documentType = view.findViewById(R.id.document_type);
		idNumber = view.findViewById(R.id.id_number);
		idIssuedFrom = view.findViewById(R.id.id_issuedFrom);

		idIssuedFromInput = view.findViewById(R.id.id_issuedFrom_input);

		CardView customer_photoSelectCard = view.findViewById(R.id.customer_photoSelect_card);
		CardView documentFrontSelectCard = view.findViewById(R.id.id_frontSelect_card);
		CardView documentBackSelectCard = view.findViewById(R.id.id_backSelect_card);


		photoIV = view.findViewById(R.id.photo_imageView);
		documentFrontIV = view.findViewById(R.id.documentFront_iv);
		documentBackIV = view.findViewById(R.id.documentBack_iv);

		documentIssuedDate = view.findViewById(R.id.id_issuedDateSelector);
		dateMode = view.findViewById(R.id.id_issuedDateType);

		submit = view.findViewById(R.id.submit_kyc);

		disabilityForm = view.findViewById(R.id.disability_form);
		isDisabled = view.findViewById(R.id.is_disabled);
		disabilityType = view.findViewById(R.id.disability_type);
		disabilityDocumentSelect = view.findViewById(R.id.id_documentDisability_card);
		disabilityDocumentIV = view.findViewById(R.id.documentDisability_iv);

		// All four cards share one listener; it stores the clicked card's id in targetCardId so
		// onActivityResult knows which image to replace.
		customer_photoSelectCard.setOnClickListener(showImagePicker);
		documentFrontSelectCard.setOnClickListener(showImagePicker);
		documentBackSelectCard.setOnClickListener(showImagePicker);
		disabilityDocumentSelect.setOnClickListener(showImagePicker);

		iAgreeCheckBox = view.findViewById(R.id.check_box);
		TextView tv_tnc = view.findViewById(R.id.see_terms_and_condition);
		tv_tnc.setText(Html.fromHtml(UserCore.termsNCondition));
		tv_tnc.setMovementMethod(LinkMovementMethod.getInstance());

		page1 = view.findViewById(R.id.c1);
		page2 = view.findViewById(R.id.c2);

		// Calls the activity's back action twice, against once for page2. The tab is disabled for
		// 500 ms so a quick double tap cannot queue extra back actions; onResume also re-enables
		// it.
		page1.setOnClickListener(v -> {
			page1.setEnabled(false);
			((KYCDetailsRegistrationActivity) context).onBackFragmentAction();
			((KYCDetailsRegistrationActivity) context).onBackFragmentAction();
			try {
				new Handler().postDelayed(() -> page1.setEnabled(true), 500);
			} catch (Exception e) {
				DebugMode.log(TAG, "Exceptions "+e.getMessage());
			}
		});
		page2.setOnClickListener(v -> {
			page2.setEnabled(false);
			((KYCDetailsRegistrationActivity) context).onBackFragmentAction();
			try {
				new Handler().postDelayed(() -> page2.setEnabled(true), 500);
			} catch (Exception e) {
				DebugMode.log(TAG, "Exceptions "+e.getMessage());
			}
		});

		initDistrict();

		dateMode.setData(DateModes);

		// These listeners write into the model field, which is assigned in onStart rather than
		// here.
		documentType.setOnItemSelectedListener(value -> model.IdentificationType = value.Value);

		dateMode.setOnItemSelectedListener(value -> documentIssuedDate.updateDateMode(value.Value));

		idIssuedFrom.setOnItemSelectedListener(value -> model.IdIssuedFrom = value.Value);

		// Disability choices come from a list the host activity already holds, not from this
		// fragment.
		final List<DropdownSelectView.NameValue> disabilityTypes = ((KYCDetailsRegistrationActivity) context).disabilityTypes;
		disabilityType.setData(disabilityTypes);

		// Mirrors the checkbox into model.IsDisabled and makes the disability type required only
		// while checked. Unchecking also hides the preview, so a stale document image is not
		// shown.
		isDisabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
			model.IsDisabled = isChecked;
			if (isChecked) {
				disabilityType.setRequired(true);
				disabilityType.setVisibility(View.VISIBLE);
				disabilityDocumentSelect.setVisibility(View.VISIBLE);
			}
			else {
				disabilityType.setRequired(false);
				disabilityType.setVisibility(View.GONE);
				disabilityDocumentSelect.setVisibility(View.GONE);
				disabilityDocumentIV.setVisibility(View.GONE);
			}
		});

		submit.setOnClickListener(v -> submit());

		savedModel = KYCDetailsRegistrationActivity.savedModels;
		// Uses getModel() directly because the model field is not assigned until onStart.
		setupForm(((KYCDetailsRegistrationActivity) context).getModel().Nationality);
	}

	/**
	 * Reads code and name from each entry of the "districts" array in district.json. The checker
	 * accepts every entry, and the list is sorted with NameValue's own ordering before being
	 * bound.
	 */
	private void initDistrict() {

		ArrayList<HashMap<String, String>> districtjson = JsonAsset.getJSON(JsonAsset.loadJSONFromAsset(context, "district.json"), "districts",
						"code",
						"name"
		);

		List<DropdownSelectView.NameValue> values = getNameValueListFrom(
						districtjson,
						vals -> true);

		Collections.sort(values);
		idIssuedFrom.setData(values);
		idIssuedFrom.setOnItemSelectedListener(value -> model.IdIssuedFrom = value.Value);


	}

	@Override
	public void onStart() {
		super.onStart();

		KeyboardUtils.hideKeyboard(getActivity());
		// The model is fetched again on every start so edits made on the other pages are picked up
		// before fillUpForm and loadImages run.
		model = ((KYCDetailsRegistrationActivity) context).getModel();
		savedModel = KYCDetailsRegistrationActivity.savedModels;

		fillUpForm();
		loadImages();
		documentIssuedDate.setMaxDate(1, 0);
		// The second argument of the minimum is the negated age from DobEng; for example, an age
		// of 25 passes -25.
		documentIssuedDate.setMinDate(1, Converter.calculateAge(model.DobEng) * -1);
	}

	/**
	 * Only "Nepali" and "Indian" change the layout; any other nationality keeps the XML defaults
	 * apart from the free-text input hidden below. For Nepali the disability section is shown, but
	 * its type and document stay hidden until the checkbox is ticked.
	 */
	private void setupForm(String nationality) {
		switch (nationality) {
			case "Nepali": {
				documentType.setData(identificationTypesNP);
				idIssuedFromInput.setVisibility(View.GONE);
				disabilityForm.setVisibility(View.VISIBLE);
				disabilityType.setVisibility(View.GONE);
				disabilityDocumentSelect.setVisibility(View.GONE);
				disabilityDocumentIV.setVisibility(View.GONE);
				break;
			}

			case "Indian":
				documentType.setData(identificationTypesIN);
				// Indian entries are fixed to AD, so the mode selector and the district dropdown
				// are hidden. The disability type is made optional so isValidForm does not block
				// on the hidden field.
				documentIssuedDate.setDateMode("AD");
				dateMode.setVisibility(View.GONE);
				idIssuedFrom.setVisibility(View.GONE);
				disabilityForm.setVisibility(View.GONE);
				disabilityType.setRequired(false);
				break;
		}
		// Runs after the switch for every nationality: only Indian shows the free-text issue
		// place.
		idIssuedFromInput.setVisibility("Indian".equals(nationality) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the fill from onStart so the form reflects the model when returning from the
		// image chooser.
		fillUpForm();
		page2.setEnabled(true);
		page1.setEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause keeps input when the user moves to another page or leaves the app.
		saveModel();
	}

	/**
	 * Each field is set from model first; if it comes out empty, the value from savedModel is
	 * applied instead.
	 */
	private void fillUpForm() {
		documentType.setSelection(model.IdentificationType);
		if (documentType.getSelectedItem().Value.isEmpty())
			documentType.setSelection(savedModel.IdentificationType);

		idNumber.setText(model.IdentificationNo);
		if (idNumber.isEmpty())
			idNumber.setText(savedModel.IdentificationNo);

		disabilityType.setSelection(model.DisabilityType);
		if (disabilityType.getSelectedItem().Value.isEmpty())
			disabilityType.setSelection(savedModel.DisabilityType);

		// The first non-empty date wins in this order: Nepali BS from model, Nepali BS from
		// savedModel, AD from model, then AD from savedModel. For example, a Nepali model with an
		// empty IdIssuedDateNep but a saved one shows the saved BS date even if model has an AD
		// date.
		if (model.Nationality.equals("Nepali") && !TextUtils.isEmpty(model.IdIssuedDateNep)) {
			dateMode.setSelection("BS");
			documentIssuedDate.setDateMode("BS");
			documentIssuedDate.setText(model.IdIssuedDateNep);
		} else if (model.Nationality.equals("Nepali") && !TextUtils.isEmpty(savedModel.IdIssuedDateNep)){
			dateMode.setSelection("BS");
			documentIssuedDate.setDateMode("BS");
			documentIssuedDate.setText(savedModel.IdIssuedDateNep);
		}
		else if (!TextUtils.isEmpty(model.IdIssuedDateEng)) {
			dateMode.setSelection("AD");
			documentIssuedDate.setDateMode("AD");
			documentIssuedDate.setText(model.IdIssuedDateEng);
		}
		else if (!TextUtils.isEmpty(savedModel.IdIssuedDateEng)) {
			dateMode.setSelection("AD");
			documentIssuedDate.setDateMode("AD");
			documentIssuedDate.setText(savedModel.IdIssuedDateEng);
		}

		switch (model.Nationality) {
			case "Indian":
				idIssuedFromInput.setText(model.IdIssuedFrom);
				if (idIssuedFromInput.isEmpty())
					idIssuedFromInput.setText(savedModel.IdIssuedFrom);
				break;
			case "Nepali":
				idIssuedFrom.setSelection(model.IdIssuedFrom);
				if (idIssuedFrom.getSelectedItem().Value.isEmpty())
					idIssuedFrom.setSelection(savedModel.IdIssuedFrom);

				// setChecked fires the change listener only when the state actually changes. That
				// listener updates model.IsDisabled and the disability visibility. A false in
				// model falls back to savedModel's flag.
				isDisabled.setChecked(model.IsDisabled);
				if (!isDisabled.isChecked())
					isDisabled.setChecked(savedModel.IsDisabled);

				disabilityType.setSelection(model.DisabilityType);
				if (disabilityType.getSelectedItem().Value.isEmpty())
					disabilityType.setSelection(savedModel.DisabilityType);
				if (!isDisabled.isChecked())
					disabilityDocumentIV.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * URIs persisted in KycPref take precedence over those in the model, so an image picked
	 * earlier survives the fragment being recreated.
	 */
	private void loadImages() {

		Uri customerImage = KycPref.getImage(context, "CustomerImg");
		if (customerImage != null)
			model.CustomerImg = customerImage;
		Uri IDFrontImage = KycPref.getImage(context, "IdFront");
		if (IDFrontImage != null)
			model.IdFrontImg = IDFrontImage;
		Uri IDBackImage = KycPref.getImage(context, "IdBack");
		if (IDBackImage != null)
			model.IdBackImg = IDBackImage;
		Uri disbilityImage = KycPref.getImage(context, "DisabilityDocument");
		if (disbilityImage != null) {
			model.DisabilityVerificationDoc = disbilityImage;
		}
		showImage(documentFrontIV, model.IdFrontImg, model.IdFrontImgUrl);
		showImage(documentBackIV, model.IdBackImg, model.IdBackImgUrl);
		showImage(photoIV, model.CustomerImg, model.CustomerImgUrl);
		showImage(disabilityDocumentIV, model.DisabilityVerificationDoc, model.DisabilityVerificationDocUrl);

	}

	/**
	 * A local URI wins over a remote URL, and the URL is loaded with Glide. With neither, or with
	 * an empty URL, the preview is hidden.
	 */
	private void showImage(ImageView targetIV, Uri localUri, String remoteUrl) {
		if (localUri == null) {
			if (remoteUrl == null || remoteUrl.equals(""))
				targetIV.setVisibility(View.GONE);
			else {
				Glide.with(context).load(remoteUrl).into(targetIV);
				targetIV.setVisibility(View.VISIBLE);
			}
		} else {
			targetIV.setImageURI(localUri);
			targetIV.setVisibility(View.VISIBLE);
		}
	}

	private final View.OnClickListener showImagePicker = view -> {

		targetCardId = view.getId();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 101 is the value onActivityResult checks for.
		startActivityForResult(Intent.createChooser(intent, "Choose File"), 101);

	};
	private int targetCardId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled chooser delivers null data, so nothing is changed.
		if (data == null)
			return;
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				Uri fileUri = data.getData();

				String uriString = fileUri.toString();
				File myFile = new File(fileUri.toString());
				String path = myFile.getAbsolutePath();
				String displayName = "";

				// A content URI gets its name from the provider's DISPLAY_NAME column, and a file
				// URI from its last path segment. Any other scheme leaves the name as "", so it
				// fails the extension check below and is ignored with no message.
				if (uriString.startsWith("content://")) {
					Cursor cursor = null;
					try {
						cursor = context.getContentResolver().query(fileUri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
				} else if (uriString.startsWith("file://")) {
					displayName = myFile.getName();
				}

				// The check lowercases the name first, so "Scan.PNG" passes. A name without one of
				// these extensions is dropped silently.
				if (displayName.toLowerCase().contains(".jpeg") || displayName.toLowerCase().contains(".jpg") || displayName.toLowerCase().contains(".png")) {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);

						if (bitmap == null)
							Toast.makeText(context, "Error saving image", Toast.LENGTH_SHORT).show();
						else {
							// The bitmap is scaled down and saved under a timestamped name, so
							// each pick produces a new file and URI rather than overwriting an
							// earlier one.
							bitmap = ImageUtils.scaleDownLargeBitmap(bitmap);

							String filename = "image_" + System.currentTimeMillis() + ".jpeg";
							Uri savedImageUri = ImageUtils.saveBitmapAndGetUri(context, bitmap, filename);

							if (savedImageUri == null)
								Toast.makeText(context, "Error saving image", Toast.LENGTH_SHORT).show();
							else {
								updateImage(targetCardId, savedImageUri);
							}
						}
					} catch (IOException e) {
						Toast.makeText(context, "Sorry, could not import image. Please try again", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}


			}
		}
	}

	/**
	 * Maps the picked card to its preview, its model field and its KycPref key; the keys match
	 * those read in loadImages. saveModel and loadImages then bring the model and all previews
	 * back in line.
	 */
	private void updateImage(int id, Uri uri) {
		switch (id) {
			case R.id.customer_photoSelect_card:
				photoIV.setVisibility(View.VISIBLE);
				model.CustomerImg = uri;
				photoIV.setImageURI(uri);
				KycPref.saveImage(context, "CustomerImg", uri);
				break;
			case R.id.id_frontSelect_card:
				documentFrontIV.setVisibility(View.VISIBLE);
				documentFrontIV.setImageURI(uri);
				model.IdFrontImg = uri;
				KycPref.saveImage(context, "IdFront", uri);
				break;
			case R.id.id_backSelect_card:
				documentBackIV.setVisibility(View.VISIBLE);
				documentBackIV.setImageURI(uri);
				model.IdBackImg = uri;
				KycPref.saveImage(context, "IdBack", uri);
				break;
			case R.id.id_documentDisability_card:
				disabilityDocumentIV.setVisibility(View.VISIBLE);
				disabilityDocumentIV.setImageURI(uri);
				model.DisabilityVerificationDoc = uri;
				KycPref.saveImage(context, "DisabilityDocument", uri);
				break;
		}
		saveModel(); loadImages();
	}


	/**
	 * Checks run in order: field validity, then attachments, then terms. Each failure shows a
	 * toast and stops, and only missing fields scroll the page back to the top.
	 */
	private void submit() {
		if (!isValidForm()) {
			scroll_kyc3.scrollTo(0,0);
			Toast.makeText(context, "Please enter missing fields", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!areAllDocumentsAttached()) {
			Toast.makeText(context, "Please attach all documents", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!iAgreeCheckBox.isChecked()) {
			Toast.makeText(context, "Please accept Terms and Conditions to apply", Toast.LENGTH_SHORT).show();
			return;
		}
		saveModel();
		uploadKyc();
	}

	/**
	 * Marks both the activity and the button busy, then obtains the registerKyc call from the KYC
	 * repository through Reflect.repoGet with this context and model. The result is cast to a raw
	 * Observable before subscribing.
	 */
	private void uploadKyc() {
		((KYCDetailsRegistrationActivity) context).setBusy(true);
		submit.setBusy(true);
		Observable kycDetailsCall =
						(Observable) Reflect.repoGet(
										UriContracts.URI_KYC_REPO,
										"registerKyc",
										context,
										model
						);

		DisposableObserver<JsonObject> disposableObserver = new DisposableObserver<JsonObject>() {
			@Override
			public void onNext(JsonObject res) {
				// On a response the KYC prompt flag is cleared and the form is hidden from
				// accessibility services before swapping to fragment 4. The busy state is cleared
				// in onComplete.
				UserCore.pleaseFillKyc = false;
				scroll_kyc3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
				((KYCDetailsRegistrationActivity) context).swapFragment(4);
			}

			@Override
			public void onError(Throwable e) {
				// Clears both busy states, then lets ExceptionHandler decide. A RETRY choice calls
				// uploadKyc again with the same model, and any choice other than CANCEL shows the
				// error message.
				e.printStackTrace();
				((KYCDetailsRegistrationActivity) context).setBusy(false);
				submit.setBusy(false);
				ExceptionHandler.handleException(getActivity(), e, which -> {
					if (which == ExceptionHandler.RETRY) {
						uploadKyc();
					} else if (which != ExceptionHandler.CANCEL) {
						QuickUI.showToast(getActivity(), e.getMessage());
					}
				});
			}

			@Override
			public void onComplete() {
				((KYCDetailsRegistrationActivity) context).setBusy(false);
				submit.setBusy(false);
			}
		};

		kycDetailsCall.subscribe(disposableObserver);
	}

	/**
	 * Indian forms validate the free-text issue place, while Nepali forms validate the district
	 * dropdown and the disability type. The type's required flag follows the checkbox. Any other
	 * nationality passes.
	 */
	private boolean isValidForm() {
		switch (model.Nationality) {
			case "Indian":
				if (!documentType.isValid() || !idNumber.isValid() || !idIssuedFromInput.isValid() || !documentIssuedDate.isValid())
					return false;
				break;
			case "Nepali":
				if (!documentType.isValid() || !idNumber.isValid() || !idIssuedFrom.isValid() || !documentIssuedDate.isValid() || !disabilityType.isValid())
					return false;
				break;
		}

		return true;
	}

	/**
	 * Each image counts as attached if it has a local URI or a non-empty remote URL. The
	 * disability document is only demanded for Nepali applicants who ticked the checkbox.
	 */
	private boolean areAllDocumentsAttached() {
		if (model.IdFrontImg == null && (model.IdFrontImgUrl == null || model.IdFrontImgUrl.equals("")))
			return false;
		if (model.IdBackImg == null && (model.IdBackImgUrl == null || model.IdBackImgUrl.equals("")))
			return false;
		if (model.CustomerImg == null && (model.CustomerImgUrl == null || model.CustomerImgUrl.equals("")))
			return false;
		if (model.Nationality.equals("Nepali") && model.IsDisabled)
			return !(model.DisabilityVerificationDoc == null && (model.DisabilityVerificationDocUrl == null || model.DisabilityVerificationDocUrl.equals("")));

		return true;
	}

	/**
	 * Copies the current widget values into the model and stores the date in both AD and BS forms.
	 * The three image blob fields are reset to "". IdIssuedFrom is copied only for Indian, since
	 * for Nepali the dropdown listener sets it. The result is handed to the activity.
	 */
	private void saveModel() {
		model.IdentificationType = documentType.getSelectedItem().Value;
		model.IdentificationNo = idNumber.getText();
		model.IdIssuedDateEng = documentIssuedDate.getDate("AD");
		model.IdIssuedDateNep = documentIssuedDate.getDate("BS");
		model.IdFrontImgBlob = "";
		model.IdBackImgBlob = "";
		model.CustomerImgBlob = "";
		model.DisabilityType = disabilityType.getSelectedItem().Value;
		if (model.Nationality.equals("Indian")) {
			model.IdIssuedFrom = idIssuedFromInput.getText();
		}
		((KYCDetailsRegistrationActivity) context).saveModel(model);
	}

	/**
	 * Builds one NameValue(name, code) per map that the checker accepts, keeping input order. A
	 * map missing either key yields a null in that slot.
	 */
	public static List<DropdownSelectView.NameValue> getNameValueListFrom(
					ArrayList<HashMap<String, String>> arr,
					HashChecker checker
	){
		List<DropdownSelectView.NameValue> values = new ArrayList<>();

		for (HashMap<String, String> pair : arr) {
			if (checker.check(pair)) {
				values.add(new DropdownSelectView.NameValue(
								pair.get("name"),
								pair.get("code")
				));
			}
		}

		return values;
	}
}
