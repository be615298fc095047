/*
 * A fragment that tops up a landline, taking a number (typed or picked from contacts) and an
 * amount, showing a cashback estimate, saving the payment with an optional reminder, and paying
 * through PaymentWall followed by a repository "MobileTopUp" call. newInstance must run first: it
 * puts the previous screen's JSON into the static artifact and the form data into arguments.
 * onCreateView wires the views, starts the product fetch that fills the static products, and
 * restores saved fields. The top-up button runs validation, then showBiometricPromt, then
 * handleTopUpPayment, whose response opens TransactionFinalActivity while a timer keeps the button
 * busy.
 */
package com.eltelor.products.fragments.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.landing.AddMyPayment;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.Toast;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;

public class LandlineTopupFragment extends Fragment implements ContactFetchWithIndicator.ContactInterface, SavablePayment {

	/**
	 * Static, so all instances share it. getBillPayCode fills it from the response's "data" array,
	 * and getCashBack scans it. Until that response arrives it is null, and the scan's exception
	 * is caught by the callers' try blocks.
	 */
	static JsonArray products;
	ContactFetchWithIndicator contact;
	/**
	 * Set by newInstance rather than stored in arguments, so the latest call wins for every
	 * instance. It is read for "instructions", "save_name", "intent_editable", "name" and
	 * "category".
	 */
	static JsonObject artifact;
	TextInputEditText amount;
	TextInputLayout amountHolder;
	View savePayment;
	AnimButton topUpLandline;
	private FormActivity parentActivity;
	TextView instruction;
	String saveName;
	TextView cashBack;
	/**
	 * Hold the last cashbackValue and cashbackValueType that getCashBack found for the current
	 * operator.
	 */
	static String rewardMessage, cashbackValueType;
	LinearLayout cashBackLayout;
	/**
	 * Created by showTimer at each top-up and cancelled by every response path and by
	 * onDestroyView. It stays null until the first top-up.
	 */
	CountDownTimer timer;
	public String TAG = "LandlineTopupFragment";
	/**
	 * Only the reminder save listener sets this to true, together with reminderDate and
	 * reminderType. savePaymentDetails reads all three.
	 */
	boolean reminders = false;
	String reminderDate,reminderType;
	/**
	 * Holds the top-up subscription so onDestroyView can dispose of it.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();


	/**
	 * The form data travels in the Bundle under "INTENT_FORM_FIELD_DATA", where
	 * restorePaymentDetails reads it. prevResponder is only kept in the static field.
	 */
	public static LandlineTopupFragment newInstance(JsonObject prevResponder, String data) {
		LandlineTopupFragment landlineTopupFragment = new LandlineTopupFragment();
		Bundle args = new Bundle();
		args.putString("INTENT_FORM_FIELD_DATA",data);
		artifact = prevResponder;
		landlineTopupFragment.setArguments(args);
		return landlineTopupFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_landline_topup, null);
		// The host must be a FormActivity, or this cast throws; its toolbar and setBusy are used
		// later.
		parentActivity = (FormActivity) getActivity();

		contact = view.findViewById(R.id.contactWithIndicator);
		contact.utilType(ContactFetchWithIndicator.LandlineTYPE);
		contact.selfNumberEnabled(false);
		// Registers this fragment as the widget's contact-button listener, which leads to
		// onContactClick.
		contact.onContactButtonClick(this);
		topUpLandline = view.findViewById(R.id.topUpLandline);
		topUpLandline.setOnClickListener(handleTopUpLandline);
		amountHolder = view.findViewById(R.id.nameHolder);
		instruction = view.findViewById(R.id.landline_instructions);
		amountHolder.setHint(getContext().getResources().getString(R.string.amount));

		amount = view.findViewById(R.id.amount);
		savePayment = view.findViewById(R.id.save);
		cashBack = view.findViewById(R.id.cashback_indicator_value);
		cashBackLayout = view.findViewById(R.id.include);
		// Both text watchers are attached before setSavePaymentSettings restores saved text, so
		// restored values pass through the cashback logic too.
		checkKeyListener();
		getBillPayCode();

		// The instructions are rendered as HTML; without the key the text is cleared.
		if (artifact.has("instructions")) {
			String ins = JsonUtils.safeString(artifact.get("instructions"), "");
			instruction.setText(Html.fromHtml(ins));
		} else {
			instruction.setText("");
		}

		// Recomputes cashback when the number changes, but only when an amount is present and the
		// number is longer than 3 characters. The amount watcher needs more than 4, so a
		// 4-character number such as "0141" passes this check but not that one.
		contact.addTextWatcher(new ContactFetchWithIndicator.EmptyTextListener() {
			@Override
			public void onEmpty() {
				cashBackLayout.setVisibility(View.GONE);
			}

			@Override
			public void onValue() {
				if (amount.getText().toString().isEmpty()) {
					cashBackLayout.setVisibility(View.GONE);
				} else {
					if (contact.getText().length() > 3) {
						try {
							getCashBack();
						} catch (Exception e) {
							e.getStackTrace();
						}
					}
				}
			}
		});

		setSavePaymentSettings();
		return view;
	}

	/**
	 * Looks up the repository method by name through Reflect and casts the result. On error the
	 * callbacks do nothing, so products keeps its previous value.
	 */
	private void getBillPayCode() {
		((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getBillPayProducts", getContext()))
				.subscribe(new DisposableObserver<JsonObject>() {
					@Override
					public void onNext(JsonObject jsonObject) {
						products = jsonObject.getAsJsonArray("data");
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});

	}

	/**
	 * Checks run in order: empty number, invalid landline, invalid amount. The first failure shows
	 * its error and stops. Only when all three pass is the keyboard hidden and payment started.
	 * The save button repeats these checks.
	 */
	private View.OnClickListener handleTopUpLandline = v -> {
		if (contact.getText().toString().isEmpty()) {
			contact.setError("Please enter landline number");
		} else if (!Validators.isValidLandline(contact.getText())) {
			Toast.show(getContext(), "Please enter correct landline number");
		} else if (!Validators.isValidNumber(amount)) {
			amountHolder.setError(getContext().getResources().getString(R.string.invalid_amount));
		} else {
			MiscUtils.hideKeyboard(getActivity());
			showBiometricPromt();
		}
	};

	/**
	 * Every amount edit first clears the amount error. Cashback is hidden when there is no
	 * operator code or no amount. It is recomputed only when the number is longer than 4
	 * characters, and hidden otherwise.
	 */
	private void checkKeyListener() {
		amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				amountHolder.setError("");
				if (TextUtils.isEmpty(contact.getOP()) || amount.getText().toString().isEmpty()) {
					cashBackLayout.setVisibility(View.GONE);
				} else {
					if (contact.getText().length() > 4) {
						try {
							getCashBack();
						} catch (Exception e) {
							e.getStackTrace();
						}
					} else {
						cashBackLayout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				// afterTextChanged runs after onTextChanged, so clearing the field ends with the
				// "enter amount" error showing, even though it was cleared a moment before.
				if (text.isEmpty()) {
					amountHolder.setError(getContext().getResources().getString(R.string.enter_amount));
				}
			}
		});
	}

	/**
	 * Does a linear scan for entries whose operatorCode matches the contact's operator; each match
	 * is handled in turn. If nothing matches, the cashback layout keeps its current visibility.
	 */
	public void getCashBack() {
		String operatorCode = contact.getOP();
		for (JsonElement el : products) {
			JsonObject ob = el.getAsJsonObject();
			if (operatorCode.equals(ob.get("operatorCode").getAsString())) {
				try {
					rewardMessage = ob.get("cashbackValue").getAsString();
					cashbackValueType = ob.get("cashbackValueType").getAsString();
					// A value of zero or less hides the layout. A value Float.parseFloat cannot
					// read throws, is caught below, and leaves the layout unchanged.
					if (Float.parseFloat(rewardMessage) > 0.0f) {
						showCashBack(rewardMessage, cashbackValueType);
					} else {
						cashBackLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Type "1" treats the value as a percentage of the typed amount, and any other type shows the
	 * value as a fixed sum. Example: value "2.5" with amount "150" gives 2.5 × 150 / 100 = 3.75,
	 * shown as "Rs.3.75".
	 */
	public void showCashBack(String rewardMessage, String cashbackValueType) {
		if (cashbackValueType.equals("1")) {
			Float cashbackCalculate = Float.parseFloat(rewardMessage.replace("%", ""));
			Float toLoadAmount = Float.parseFloat(amount.getText().toString());
			Float rewardPoints = (cashbackCalculate * toLoadAmount) / 100;
			// The "#####.##" pattern keeps at most two decimals and drops trailing zeros, so 10.0
			// is shown as "10".
			String reward = new DecimalFormat("#####.##").format(Float.valueOf(Float.parseFloat(rewardPoints.toString())));
			cashBack.setText("Rs." + reward);
			cashBackLayout.setVisibility(View.VISIBLE);
			cashBackLayout.setContentDescription("You will be awarded NPR" + reward + "cashback");
		} else {
			cashBack.setText("Rs." + rewardMessage);
			cashBackLayout.setVisibility(View.VISIBLE);
			cashBackLayout.setContentDescription("You will be awarded NPR" + rewardMessage + "cashback");
		}
	}

	@Override
	public void onContactClick() {
		// Request code 1 is the one onActivityResult routes back to onContactFetch.
		Intent phoneBook = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(phoneBook, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code are ignored here.
		if (requestCode == 1) {
			onContactFetch(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads the picked number from the first row of the returned contact URI, keeps only digits,
	 * normalises the length, and puts it in the contact field. Any exception is printed, and the
	 * field is left untouched; this covers null data, an empty cursor or a missing column.
	 */
	private void onContactFetch(int requestCode, int resultCode, Intent data) {
		String selectedNumber = "";
		// check whether the result is ok
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				try {
					// Get Contact URI
					Uri contactUri = data.getData();
					// Query the content uri
					Cursor cursor = getActivity().getContentResolver().query(contactUri, null,
							null, null, null);
					cursor.moveToFirst();
					// column indexes of the number and the contact name
					int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String num = cursor.getString(column);
					cursor.getString(nameColumnIndex);
					cursor.close();
					selectedNumber = num;
					// clean up of number(remove dashes and spaces)
					selectedNumber = selectedNumber.replaceAll("[\\D]", "");
					// Only digits are kept. With 11 digits, the first three digits become "0",
					// e.g. "12345678901" becomes "045678901". With 13 digits, the first three
					// are removed. Lengths of 12, or 10 and below, are kept as they are.
					if (selectedNumber.length() > 10) {
						switch (selectedNumber.length()) {
							case 11:
								selectedNumber = "0" + selectedNumber.substring(3);
								break;
							case 13:
								selectedNumber = selectedNumber.substring(3);
								break;
						}
					}
					contact.setText(selectedNumber, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e("Failed", "Not able to pick contact");
		}
	}


	/**
	 * Restores saved fields first (the saveId argument is unused). The save button then runs the
	 * same validation as top-up and opens a bottom sheet prefilled with the artifact's save_name
	 * and the current number.
	 */
	private void setSavePaymentSettings() {
		restorePaymentDetails(null);

		savePayment.setOnClickListener(v -> {
			if (contact.getText().toString().isEmpty()) {
				contact.setError("Please enter landline number");
			} else if (!Validators.isValidLandline(contact.getText())) {
				Toast.show(getContext(), "Please enter correct landline number");
			} else if (!Validators.isValidNumber(amount)) {
				amountHolder.setError(getContext().getResources().getString(R.string.invalid_amount));
			} else {
				String saveName = JsonUtils.safeString(artifact.get("save_name"), "");
				String extraValue = contact.getText();
				PaymentsSaveBottomSheet fragment = new PaymentsSaveBottomSheet("", "Landline Top Up",
						saveName, "Landline", extraValue);
				// Both listeners copy the chosen name and number back before calling
				// savePaymentDetails, which reads this.saveName and the contact field.
				fragment.setSaveListener((saveName2, extraValue2) -> {
					this.saveName = saveName2;
					contact.setText(extraValue2, "");
					savePaymentDetails();
					fragment.dismiss();
				});
				fragment.setSaveRemidnerListener((saveName2, extraValue2, reminderDate ,reminderType)->{
					this.saveName = saveName2;
					contact.setText(extraValue2, "");
					reminders = true;
					this.reminderDate = reminderDate;
					this.reminderType = reminderType;
					savePaymentDetails();
					fragment.dismiss();
				});
				// The bottom sheet checks its edited number with isContactValid.
				fragment.checkExtraFieldListener(this::isContactValid);
				fragment.show(getActivity().getSupportFragmentManager(), null);
			}

		});

	}

	/**
	 * overwriteOldSave runs first, given the editable flag and both the original and the new save
	 * name. The record is then built from the current fields.
	 */
	@Override
	public void savePaymentDetails() {
		boolean isIntentEditable = JsonUtils.safeBoolean(artifact.get("intent_editable"), false);
		String ogSaveName = JsonUtils.safeString(artifact.get("save_name"), "");
		MyPaymentFragment.overwriteOldSave(getContext(), isIntentEditable, ogSaveName, saveName);

		JsonObject paymentArtifact = new JsonObject();
		paymentArtifact.addProperty("save_name", saveName);
		// get returns null for a missing key, so the artifact must have "name" and "category", or
		// getAsString throws here.
		paymentArtifact.addProperty("name", artifact.get("name").getAsString());
		paymentArtifact.addProperty("category", artifact.get("category").getAsString());
		paymentArtifact.addProperty("operatorCode", contact.getOP());
		paymentArtifact.addProperty("extra_key", "Phone");
		paymentArtifact.addProperty("extra_value", contact.getText());
		// The record passed to addPayment carries operatorId, label = saveName, two fields (ids
		// "topUpNumber" and "amount") and a reminder object.
		JsonObject savedDetails = new JsonObject();
		JsonObject landLineTopUpDetailFields = new JsonObject();
		landLineTopUpDetailFields.addProperty("contact", contact.getText());
		landLineTopUpDetailFields.addProperty("amount", amount.getText().toString());
		savedDetails.addProperty("operatorId", contact.getOP());
		savedDetails.addProperty("label", saveName);
		JsonArray fields = new JsonArray();
		JsonObject f1 = new JsonObject();
		f1.addProperty("fieldName", "Landline Number");
		f1.addProperty("fieldId", "topUpNumber");
		f1.addProperty("fieldValue", contact.getText());
		f1.addProperty("fieldIcon", "");
		fields.add(f1);
		JsonObject f2 = new JsonObject();
		f2.addProperty("fieldName", "Amount");
		f2.addProperty("fieldId", "amount");
		f2.addProperty("fieldValue", amount.getText().toString());
		f2.addProperty("fieldIcon", "");
		fields.add(f2);
		savedDetails.add("fields", fields);

		AddMyPayment saved = new AddMyPayment();
		// With a reminder, the chosen date and type are passed with true; otherwise empty strings
		// and false are passed.
		if (reminders) {
			savedDetails.add("reminder", saved.reminders(reminderDate,reminderType, true));
		} else {
			savedDetails.add("reminder", saved.reminders("","", false));
		}
		saved.addPayment(getContext(), savedDetails);


	}

	/**
	 * Does nothing when no form data was passed. Otherwise the JSON must hold "contact" and
	 * "amount" strings; for example {"contact":"014123456","amount":"500"} fills both fields.
	 */
	@Override
	public void restorePaymentDetails(String saveId) {
		String fieldData = getArguments().getString("INTENT_FORM_FIELD_DATA");
		if (fieldData == null) return;
		JsonObject data = JsonUtils.parser.parse(fieldData).getAsJsonObject();
		// auto set details
		contact.setText(data.get("contact").getAsString(), "");
		amount.setText(data.get("amount").getAsString());
	}

	/**
	 * The button is made busy before the wall opens. onSuccess starts the real request, and
	 * onComplete clears busy. If onComplete clears it while the request is pending, showTimer's
	 * ticks set it busy again within a second.
	 */
	private void showBiometricPromt() {

		topUpLandline.setBusy(true);
		PaymentWall.Builder builder = new PaymentWall.Builder(getContext());
		String amountStr = amount.getText().toString();
		PaymentWall paymentWall = builder.setAmount(amountStr)
				.setDescription(String.format("Pay Rs.%s for Landline?", amountStr))
				.build();

		paymentWall.submit(new PaymentWall.Callback() {
			@Override
			public void onSuccess() {
				handleTopUpPayment();
			}

			@Override
			public void onComplete() {
				topUpLandline.setBusy(false);
			}
		});
	}


	/**
	 * Clearing the toolbar navigation listener blocks toolbar back navigation while the request
	 * runs. onNext and onError put a listener that calls onBackPressed back.
	 */
	private void handleTopUpPayment() {
		String operatorCode = contact.getOP();
		showTimer();
		parentActivity.toolbar.setNavigationOnClickListener(null);
		JsonObject body = new JsonObject();
		body.addProperty("operatorId", operatorCode);
		body.addProperty("amount", amount.getText().toString());
		body.addProperty("customerId", UserCore.customerId);
		body.addProperty("topUpNumber", contact.getText());
		try {
			topUpLandline.setBusy(true);
			disposables.add(((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,
					"MobileTopUp", getContext(), body))
					.subscribeWith(new DisposableObserver<JsonObject>() {
						// The response must hold "success", "message" and "data.code". On success,
						// data's "message" and "transactionId" are passed on and the host activity
						// finishes. On failure, the top-level message is passed on and the host
						// stays open beneath the result screen.
						@Override
						public void onNext(JsonObject responder) {
							if (timer != null) {
								timer.cancel();
							}
							JsonObject data = responder.get("data").getAsJsonObject();
							Bundle bundle = new Bundle();
							Intent i = new Intent(requireContext(), TransactionFinalActivity.class);
							boolean isSuccess = responder.get("success").getAsBoolean();
							String message = responder.get("message").getAsString();
							String code = data.get("code").getAsString();
							bundle.putBoolean("INTENT_IS_SUCCESS", isSuccess);
							bundle.putString("INTENT_CODE", code);
							if (isSuccess) {
								String msg = data.get("message").getAsString();
								String transactionId = data.get("transactionId").getAsString();
								bundle.putString("INTENT_TYPE", "television");
								bundle.putString("INTENT_TRANSACTION_ID", transactionId);
								bundle.putString("INTENT_MESSAGE", msg);
								parentActivity.toolbar.setNavigationOnClickListener(view -> {
									getActivity().onBackPressed();
								});
								i.putExtras(bundle);
								startActivity(i);
								getActivity().finish();
							} else {
								bundle.putString("INTENT_MESSAGE", message);
								parentActivity.toolbar.setNavigationOnClickListener(view -> {
									getActivity().onBackPressed();
								});
								i.putExtras(bundle);
								startActivity(i);
							}
						}

						// The button is freed and back navigation restored first. ExceptionHandler
						// then decides, and only a NOT_HANDLED code opens the failure result
						// screen with the exception message and finishes the host.
						@Override
						public void onError(Throwable e) {
							if (timer != null) {
								timer.cancel();
							}
							topUpLandline.setBusy(false);
							parentActivity.toolbar.setNavigationOnClickListener(view -> {
								getActivity().onBackPressed();
							});
							ExceptionHandler.handleException(getActivity(), e, code -> {
								if (code == ExceptionHandler.NOT_HANDLED) {
									Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
									intent.putExtra("INTENT_MESSAGE", e.getMessage());
									intent.putExtra("INTENT_IS_SUCCESS", false);
									intent.putExtra("error_type", "");
									startActivity(intent);
									getActivity().finish();

								}
							});
						}

						// Clears the busy state the timer would otherwise keep setting.
						@Override
						public void onComplete() {
							if (timer != null) {
								timer.cancel();
							}
							topUpLandline.setBusy(false);
						}
					}));
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Forwards the busy state to the host FormActivity.
	 */
	private void setBusy(boolean isBusy) {
		parentActivity.setBusy(isBusy);
	}

	/**
	 * Returns false and sets a field error for an empty or invalid landline. Otherwise it clears
	 * the error and returns true.
	 */
	private boolean isContactValid(String v) {
		if (v.isEmpty()) {
			contact.getTextInputLayout().setError(getContext().getResources().getString(R.string.cannot_be_empty));
			return false;
		}
		if (!Validators.isValidLandline(v)) {
			contact.getTextInputLayout().setError(getContext().getResources().getString(R.string.invalid));
			return false;
		}
		contact.getTextInputLayout().setError("");
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A button left busy by an earlier payment is freed whenever the fragment becomes visible
		// again.
		topUpLandline.setBusy(false);
	}

	@Override
	public void onDestroyView() {
		// A top-up still running ends here with its timer, so its answer no longer reaches a
		// fragment the user has left.
		disposables.clear();
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * For 10 s, once a second, the button is set busy again if something cleared it. Every
	 * response path cancels the timer, as does onDestroyView, and onFinish does nothing.
	 */
	public void showTimer() {
		// 10000 ms in 1000 ms steps gives about ten checks. Each tick logs the busy state at error
		// level.
		timer = new CountDownTimer(10000, 1000) {
			public void onTick(long millisUntilFinished) {
				Log.e(TAG, "onTick: " + topUpLandline.isBusy() + "  " + millisUntilFinished);
				try {
					if (!topUpLandline.isBusy()) {
						topUpLandline.setBusy(true);
						Log.e(TAG, "onTick: " + topUpLandline.isBusy());
					}
				} catch (Exception ex) {
					Log.e(TAG, "onTick: " + ex.getMessage());
				}

			}

			public void onFinish() {

			}
		}.start();
	}


}
