/*
 * Shows a full-screen dialog where the user enters the data for one kind of share item, checks it,
 * encodes it into a Bundle and passes it to ContentEncoder.startEncodeActivity. showShareItem
 * looks up the item by its type number and shows the dialog. onCreateDialog inflates the base
 * layout, binds views and calls inflateTypeLayout, which inflates the stub for that type and
 * caches its input fields. When Next is tapped, submitShareItem switches on the same type number
 * and reads only the fields that type's init step set, so the two switches must stay in step. An
 * ad loader is registered in onCreate, and the ad container is cleared in onDestroyView and on any
 * start while the pref flag is off.
 */
package com.galtevik.scanner.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.Z.core.config.AdListener2;
import com.Z.core.config.AdLoader;
import com.Z.core.config.AdManager;
import com.Z.core.config.view.ConfigHost;
import com.android.absbase.AppContext;
import com.android.absbase.utils.DebugUtils;
import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.ToastUtils;
import com.google.zxing.client.android.clipboard.ClipboardInterface;
import com.galtevik.scanner.R;
import com.galtevik.scanner.ScannerPrefs;
import com.galtevik.scanner.ad.AdConfig2;
import com.galtevik.scanner.ad.AdContainer;
import com.galtevik.scanner.ad.FlowAdView;
import com.galtevik.scanner.bean.ShareItem;
import com.galtevik.scanner.bean.WifiNetworkItem;
import com.galtevik.scanner.function.generator.ShareItemTypes;
import com.galtevik.scanner.function.encode.ContentEncoder;
import com.galtevik.scanner.function.preview.ResultStyles;
import com.galtevik.scanner.ui.widget.ShareItemDropdown;
import com.galtevik.scanner.ui.widget.ShareItemInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment to share text, wifi, phone, and email info.
 */
public class ShareQRCodeFragment extends androidx.appcompat.app.AppCompatDialogFragment {
  /**
   * Set in onCreateDialog; every stub and input lookup goes through it, so it must exist before
   * inflateTypeLayout and the init methods run.
   */
  private View rootView;
  /**
   * Set only by the one-argument constructor. When it is null, inflateTypeLayout stops after
   * creating the ad view and submitShareItem returns at once.
   */
  private ShareItem shareItem = null;
  /**
   * Released in onDestroyView and then set to null, so a repeated call skips the unbind.
   */
  private Unbinder unbinder;
  @BindView(R.id.ad_container)
  FrameLayout mAdContainer;
  @BindView(R.id.share_banner)
  View shareBanner;
  @BindView(R.id.top_menu_close)
  ImageView mIvBack;
  @BindView(R.id.next)
  TextView mTvNext;
  private EditText ssidInput;
  /**
   * Its value indexes both ssidList and wifiNetworks, which loadWifiNetworks fills in step with
   * one entry per configured network.
   */
  int selectedSsidIndex = 0; // 0: use the typed SSID, otherwise the index picked from the SSID list

  private ListPopupWindow ssidPopup;
  /**
   * Parallel to ssidList: position i of each list describes the same network. It is created at the
   * end of initWifiInput.
   */
  private List<WifiNetworkItem> wifiNetworks;
  private ShareItemInput phoneInput;
  private ShareItemInput urlInput;
  private ShareItemInput clipboardInput;
  private ShareItemDropdown wifiEncryptionDropdown;
  /**
   * Loaded from R.array.wifi_encryption. The dropdown listener treats the last entry as the choice
   * that needs no password.
   */
  List<String> encryptionTypes;
  private ShareItemInput wifiPasswordInput;
  private Switch hiddenSwitch;
  private ShareItemInput textInput;
  private ShareItemInput contactNameInput;
  private ShareItemInput contactNumberInput;
  @BindView(R.id.iv_share_type_logo)
  ImageView mIvShareTypeLogo;
  @BindView(R.id.tv_share_title)
  TextView mTvShareTypeTitle;
  private EditText latitudeInput;
  private EditText longitudeInput;
  private EditText altitudeInput;
  private ShareItemInput smsToInput;
  private ShareItemInput smsContentInput;
  private ShareItemInput emailAddressInput;
  private ShareItemInput emailContentInput;
  private ShareItemInput contentInput;
  private ShareItemInput secondContentInput;

  /**
   * Backing list of ssidAdapter, so rows added here appear in the popup after
   * notifyDataSetChanged.
   */
  private List<String> ssidList;
  private ArrayAdapter<String> ssidAdapter;
  /**
   * Label of the current encryption choice, or "" when the last entry is picked. submitShareItem
   * passes it to buildWifiText, with null turned into "".
   */
  private String selectedEncryption;

  /**
   * Shared by loadAd, which stores the registered unit id in it, the FlowAdView built in
   * inflateTypeLayout, and clearAdView, which resets it.
   */
  private AdContainer adHelper = new AdContainer();
  /**
   * onStart runs each time the dialog becomes visible again. Only the first start gets the enter
   * animation, and later starts pass -1 to setWindowAnimations.
   */
  private boolean firstStart = true;

  /**
   * The platform re-creates fragments through a public no-argument constructor. Such an instance
   * has a null shareItem, so it shows only the ad view and Next does nothing.
   */
  public ShareQRCodeFragment() {
  }

  /**
   * The item is passed through the constructor rather than an arguments Bundle, so a re-created
   * instance does not get it back.
   */
  @SuppressLint("ValidFragment")
  public ShareQRCodeFragment(ShareItem shareItem) {
    this.shareItem = shareItem;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starting the ad request here lets it run before the dialog view exists.
    loadAd();
  }

  @Override
  public void onStart() {
    super.onStart();
    // onCreateDialog has already run by now, so getDialog returns the dialog built there.
    Window window = getDialog().getWindow();
    if (window != null) {
      // A fully transparent background, so only the inflated layout is drawn, with no dialog frame
      // behind it.
      window.setBackgroundDrawable(new ColorDrawable(0x00000000));
      if (firstStart) {
        window.setWindowAnimations(R.style.ActivityStyle);
        firstStart = false;
      } else {
        window.setWindowAnimations(-1);
      }
      // The window is stretched to the full screen. ADJUST_RESIZE makes the keyboard shrink the
      // window instead of covering the lower inputs.
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.MATCH_PARENT;
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      window.setAttributes(params);
      this.hideSystemUi();
    }
    // While the flag is off, any ad views are removed again on each start.
    if (!ScannerPrefs.INSTANCE.isNajEnabled()) {
      this.clearAdView();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Inflated without a parent because the AlertDialog hosts it through setView.
    rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_share_qrcode, null);
    Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                     .setView(rootView)
                     .create();
    // Binding must come before inflateTypeLayout, which uses the bound mAdContainer, title, logo
    // and banner views.
    unbinder = ButterKnife.bind(this, rootView);
    inflateTypeLayout();
    return dialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The ad views are cleared before unbinding, while mAdContainer is still bound.
    this.clearAdView();
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  /**
   * Falls back to the application context when the fragment has no host context, so later calls
   * such as the one in submitShareItem still get a non-null Context.
   */
  @Override
  public Context getContext() {
    Context context = super.getContext();
    if (context == null) {
      context = AppContext.getAppContext();
    }
    return context;
  }

  private void inflateTypeLayout() {
    // The ad view is set up before the null check, so it is present even when there is no share
    // item.
    FlowAdView adView = FlowAdView.create(mAdContainer);
    adView.setBackgroundResource(R.color.default_background);
    adView.setAdLayoutId(R.layout.sc_layout_banner_small_inapp);
    adView.setAdHelper(this.adHelper);

    if (shareItem == null) return;

    // Each case inflates one stub and caches the inputs that the matching case in submitShareItem
    // reads. For the wifi case, initWifiInput must run first because loadWifiNetworks fills the
    // ssidList and ssidAdapter that it creates.
    switch (shareItem.getType()) {
      case 1: { // clipboard
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_clipboard);
        viewStub.inflate();
        initClipboardInput();
        break;
      }
      case 2: { // url
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_url);
        viewStub.inflate();
        initUrlInput();
        break;
      }
      case 6: { // phone
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_phone);
        viewStub.inflate();
        initPhoneInput();
        break;
      }
      case 10: { // barcode
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_barcode);
        viewStub.inflate();
        initBarcodeInput();
        break;
      }
      case 3: { // wifi
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_wifi);
        viewStub.inflate();
        initWifiInput();
        this.loadWifiNetworks();
        break;
      }
      case 4: { // text
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_text);
        viewStub.inflate();
        initTextInput();
        break;
      }
      case 5: { // contact
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_contact);
        viewStub.inflate();
        initContactInputs();
        break;
      }
      case 8: { // sms
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_sms);
        viewStub.inflate();
        initSmsInputs();
        break;
      }
      case 9: { // location
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_location);
        viewStub.inflate();
        initLocationInputs();
        break;
      }
      // Unlike the other cases, this view is looked up and made visible rather than inflated
      // through a ViewStub reference before initEmailInputs looks up its fields.
      case 7: { // email
        View viewEmail = rootView.findViewById(R.id.viewstub_share_email);
        viewEmail.setVisibility(View.VISIBLE);
        initEmailInputs();
        break;
      }
      // Each single-field social type looks up the same id, id_share_item_input. Only one stub is
      // inflated per dialog, so the lookup finds that stub's field.
      case 12: { // facebook
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_facebook);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input);
        break;
      }
      case 15: { // twitter
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_twitter);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input);
        break;
      }
      case 14: { // youtube
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_youtube);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input);
        break;
      }
      case 11: { // instagram
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_instagram);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input);
        break;
      }
      // Spotify keeps two fields, and both are passed together to parseSpotify on submit.
      case 16: { // spotify
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_spotify);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input1);
        secondContentInput = rootView.findViewById(R.id.id_share_item_input2);
        break;
      }
      case 13: { // whatsapp
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_whatsapp);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input);
        break;
      }
      case 17: { // viber
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_viber);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input);
        break;
      }
      case 18: { // paypal
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_paypal);
        viewStub.inflate();
        contentInput = rootView.findViewById(R.id.id_share_item_input);
        break;
      }
      // Shows the clipboard layout but sets no input field. The matching default case in
      // submitShareItem adds nothing to the bundle.
      default:
        ViewStub viewStub = rootView.findViewById(R.id.viewstub_share_clipboard);
        viewStub.inflate();
    }

    // The title and icon come from the item for every type, including the default case.
    mTvShareTypeTitle.setText(shareItem.getTitle());
    mIvShareTypeLogo.setImageResource(shareItem.getIconRes());

    // The Instagram banner resource gets its own background drawable. Other banners are styled
    // through ResultStyles: clipboard (type 1) uses the clipboard style and the rest use the
    // item's result type. With no banner, the logo is stretched with FIT_XY.
    if (shareItem.hasBanner()) {
      if (shareItem.getBannerRes() == R.drawable.color_generator_instagram) {
        shareBanner.setBackgroundResource(R.drawable.generator_banner_instagram);
      } else {
        mIvShareTypeLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (shareItem.getType() == 1) {
          ResultStyles.INSTANCE.applyStyleToView(ResultStyles.INSTANCE.getClipboardStyle(), shareBanner,
                false);
        } else {
          ResultStyles.INSTANCE.applyStyle(shareItem.getResultType(), shareBanner, false);
        }
      }
    } else {
      mIvShareTypeLogo.setScaleType(ImageView.ScaleType.FIT_XY);
    }
  }

  /**
   * Requires initWifiInput to have run. If Wi-Fi is not enabled, a toast is shown and the lists
   * stay empty, so opening the SSID popup later shows the not-found toast.
   */
  private void loadWifiNetworks() {
    WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
      Toast.makeText(getActivity(), R.string.wifi_not_enable, Toast.LENGTH_SHORT).show();
      return;
    }
    List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
    // For each configured network, one display name goes into ssidList and one WifiNetworkItem
    // goes into wifiNetworks, keeping both lists the same length and order.
    for (WifiConfiguration network : networkList) {
      String networkSsid = network.SSID;
      String displaySsid = "";
      if (!TextUtils.isEmpty(networkSsid)) {
        // The first and last characters are dropped for display, so a stored SSID of "Home" in
        // quotes shows as Home. The WifiNetworkItem below keeps the unstripped value.
        displaySsid = networkSsid.substring(1, networkSsid.length() - 1);
      }
      ssidList.add(displaySsid);
      // Example: a network whose allowed key management includes WPA_PSK gets KeyMgmt.WPA_PSK
      // here, and toEncryptionIndex then maps it to 0.
      int typeId = getWifiSecurityType(network);
      int encryption = toEncryptionIndex(typeId);
      WifiNetworkItem wifiNetwork = new WifiNetworkItem();
      wifiNetwork.setSsid(networkSsid);
      wifiNetwork.setEncryption(encryption);
      wifiNetworks.add(wifiNetwork);
    }
    // Tells the popup's adapter to show the rows just added to ssidList.
    ssidAdapter.notifyDataSetChanged();
  }

  private void initLocationInputs() {
    latitudeInput = rootView.findViewById(R.id.et_latitude);
    longitudeInput = rootView.findViewById(R.id.et_longitude);
    altitudeInput = rootView.findViewById(R.id.et_altitude);
  }

  private void initSmsInputs() {
    smsToInput = rootView.findViewById(R.id.id_share_item_input_sms_to);
    smsContentInput = rootView.findViewById(R.id.id_share_item_input_sms_content);
  }

  private void initEmailInputs() {
    emailAddressInput = rootView.findViewById(R.id.id_share_item_input_email_address);
    emailContentInput = rootView.findViewById(R.id.id_share_item_input_email_content);
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initWifiInput() {
    ssidInput = rootView.findViewById(R.id.et_wifi_ssid);
    wifiPasswordInput = rootView.findViewById(R.id.id_share_item_input_wifi_pwd);
    hiddenSwitch = rootView.findViewById(R.id.switch_wifi_hidden);
    wifiEncryptionDropdown = rootView.findViewById(R.id.wifi_encryption);
    wifiEncryptionDropdown.setTitle(getResources().getString(R.string.encryption_type));
    // Arrays.asList gives a fixed-size view over the resource array.
    encryptionTypes = Arrays.asList(getResources().getStringArray(R.array.wifi_encryption));
    selectedEncryption = encryptionTypes.get(0);
    wifiEncryptionDropdown.setData(encryptionTypes);
    wifiEncryptionDropdown.setOnItemSelectedListener(new ShareItemDropdown.OnItemSelectedListener() {
      @Override
      public void onItemSelected(int selectedId) {
        selectedEncryption = wifiEncryptionDropdown.getValue();
        // The last entry is the no-password choice. The password text and selectedEncryption are
        // cleared so buildWifiText receives empty values, and the separator row is removed.
        if (selectedId == encryptionTypes.size() - 1) {
          wifiPasswordInput.setVisibility(View.INVISIBLE); // set INVISIBLE instead of GONE
          wifiPasswordInput.setText("");
          selectedEncryption = "";
          rootView.findViewById(R.id.id_share_item_input_wifi_pwd_sp).setVisibility(View.GONE);
        } else {
          wifiPasswordInput.setVisibility(View.VISIBLE);
          rootView.findViewById(R.id.id_share_item_input_wifi_pwd_sp).setVisibility(View.VISIBLE);
        }
      }
    });

    // ssidList and ssidAdapter are created here because loadWifiNetworks, called right after this
    // method, fills them.
    ssidList = new ArrayList<>();
    ssidAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ssidList);
    ssidPopup = new ListPopupWindow(getActivity());
    ssidPopup.setAdapter(ssidAdapter);
    ssidPopup.setAnchorView(ssidInput);
    // A modal popup takes touches outside it and is dismissed by them.
    ssidPopup.setModal(true);

    ssidPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        // A pick stores its position, which is used later for both ssidList and wifiNetworks. It
        // also fills the SSID field and puts the caret at the end.
        ssidPopup.dismiss();
        selectedSsidIndex = position;
        final String selectedSSID = ssidList.get(selectedSsidIndex);
        ssidInput.setText(selectedSSID);
        ssidInput.setSelection(selectedSSID.length());
        WifiNetworkItem selectedWifiItem = wifiNetworks.get(selectedSsidIndex);
        // The stored encryption index moves the dropdown to the network's type, using the same
        // order as toEncryptionIndex, and is taken as a pick in the dropdown's own list.
        wifiEncryptionDropdown.setSelection(selectedWifiItem.getEncryption());
        // Calling the listener directly makes the password row and selectedEncryption follow the
        // newly selected encryption.
        wifiEncryptionDropdown.getOnItemSelectedListener().onItemSelected(selectedWifiItem.getEncryption());
      }
    });

    // Opens the SSID list only on finger-up inside the right compound drawable. Element 2 of
    // getCompoundDrawables is the right drawable. Example: a field 600 px wide with a 48 px
    // drawable opens on x ≥ 552. Returning true consumes that touch, and any other touch returns
    // false so normal editing goes on.
    ssidInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // touch on the right compound drawable opens the SSID list
          if (event.getX() >= (ssidInput.getWidth() - ssidInput.getCompoundDrawables()[2].getBounds().width())) {
            ssidPopup.show();
            // The popup is still shown when the list is empty, with a toast saying no network was
            // found.
            if (ssidList.size() == 0) {
              Toast.makeText(getActivity(), R.string.not_found_connnected_wifi, Toast.LENGTH_SHORT).show();
            }
            return true;
          }
        }
        return false;
      }
    });
    // Created after the listeners are set but before loadWifiNetworks runs, so it exists when
    // networks are added.
    wifiNetworks = new ArrayList<WifiNetworkItem>();
  }

  private void initBarcodeInput() {
  }

  private void initContactInputs() {
    contactNameInput = rootView.findViewById(R.id.id_share_item_input_contact_name);
    contactNumberInput = rootView.findViewById(R.id.id_share_item_input_contact_number);
  }

  private void initPhoneInput() {
    phoneInput = rootView.findViewById(R.id.id_share_item_input_phone_number);
  }

  private void initUrlInput() {
    urlInput = rootView.findViewById(R.id.id_share_item_input_url);
  }

  private void initTextInput() {
    textInput = rootView.findViewById(R.id.id_share_item_input_text);
  }

  private void initClipboardInput() {
    clipboardInput = rootView.findViewById(R.id.id_share_item_input_clipboard);
    // The field is prefilled with the current clipboard text. The caret is placed at the end now
    // and again each time the field gains focus.
    CharSequence clipboard = ClipboardInterface.getText(getActivity());
    clipboardInput.setText(clipboard);
    clipboardInput.setSelection(clipboardInput.getText().length());
    clipboardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean isFocus) {
        if (isFocus) {
          clipboardInput.setSelection(clipboardInput.getText().length());
        }
      }
    });
  }

  /**
   * ButterKnife wires both ids to this method.
   */
  @OnClick({R.id.next, R.id.top_menu_close})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.next:
        submitShareItem();
        break;
      case R.id.top_menu_close:
        this.dismiss();
        break;
    }
  }

  /**
   * Each case checks its fields first. A failed check shows a toast and returns without starting
   * the encode activity, and a passing case writes its encoded text into dataBundle.
   */
  private void submitShareItem() {
    if (shareItem == null) return;
    ContentEncoder contentEncoder = new ContentEncoder();
    Bundle dataBundle = new Bundle();
    switch (shareItem.getType()) {
      case 1: { // clipboard
        String content = clipboardInput.getText();
        if (TextUtils.isEmpty(content)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        contentEncoder.putTextContent(dataBundle, content);
        break;
      }
      case 2: { // url
        String url = urlInput.getText();
        if (TextUtils.isEmpty(url)) {
          Toast.makeText(getActivity(), R.string.input_url, Toast.LENGTH_SHORT).show();
          return;
        }
        contentEncoder.putTextContent(dataBundle, url);
        break;
      }
      case 6: { // phone
        String phone = phoneInput.getText();
        if (TextUtils.isEmpty(phone)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        String phoneType = contentEncoder.buildPhoneText(phone);
        contentEncoder.putTextContent(dataBundle, phoneType);
        break;
      }
      case 3: { // wifi
        String ssid;
        // The typed text wins when nothing was picked from the list (index 0) or the field no
        // longer equals the picked name. Example: picking "Office" at index 2 and then editing the
        // field to "Office2" uses "Office2".
        if (selectedSsidIndex == 0
            || !ssidList.get(selectedSsidIndex).equals(ssidInput.getText().toString())) {
          ssid = ssidInput.getText().toString();
        } else {
          ssid = ssidList.get(selectedSsidIndex);
        }
        if (TextUtils.isEmpty(ssid)) {
          Toast.makeText(getActivity(), R.string.input_ssid, Toast.LENGTH_SHORT).show();
          return;
        }
        String passwordType = wifiPasswordInput.getText().toString();
        String encryption = selectedEncryption == null ? "" : selectedEncryption;
        // ssid, encryption, password, hiddenValue
        String wifiConfig = contentEncoder.buildWifiText(ssid, encryption, passwordType, hiddenSwitch.isChecked());
        // An empty result from buildWifiText is reported like a missing SSID.
        if (!TextUtils.isEmpty(wifiConfig)) {
          contentEncoder.putTextContent(dataBundle, wifiConfig);
        } else {
          Toast.makeText(getActivity(), R.string.input_ssid, Toast.LENGTH_SHORT).show();
          return;
        }
        break;
      }
      case 4: { // text
        String text = textInput.getText();
        if (TextUtils.isEmpty(text)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        contentEncoder.putTextContent(dataBundle, text);
        break;
      }
      case 5: { // contact
        String contactName = contactNameInput.getText().toString();
        String contactNumber = contactNumberInput.getText().toString();
        // A contact needs both a name and a number.
        if (TextUtils.isEmpty(contactName) || TextUtils.isEmpty(contactNumber)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        contentEncoder.addContactToBundle(dataBundle, contactName, contactNumber);
        break;
      }
      case 9: { // location
        String latitude = latitudeInput.getText().toString();
        String longitude = longitudeInput.getText().toString();
        String altitude = altitudeInput.getText().toString();
        // All three coordinates are required before buildGeoText is called.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(altitude)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        contentEncoder.putTextContent(dataBundle, contentEncoder.buildGeoText(latitude, longitude, altitude));
        break;
      }
      case 8: { // sms
        String to = smsToInput.getText();
        String sms = smsContentInput.getText();
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(sms)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        String smsType = contentEncoder.buildSmsText(to, sms);
        contentEncoder.putTextContent(dataBundle, smsType);
        break;
      }
      case 7: { // email
        String to = emailAddressInput.getText();
        String email = emailContentInput.getText();
        // Checks run in this order: empty address, then address format, then empty body.
        // isValidEmail shows its own toast, so its failure branch only returns.
        if (TextUtils.isEmpty(to)) {
          Toast.makeText(getActivity(), R.string.input_email_address, Toast.LENGTH_SHORT).show();
          return;
        }
        if (!isValidEmail(to)) {
          return;
        }
        if (TextUtils.isEmpty(email)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        String emailType = contentEncoder.buildEmailText(to, email);
        contentEncoder.putTextContent(dataBundle, emailType);
        break;
      }
      // These types share one field and differ only in the parser chosen below.
      case 12: // facebook
      case 15: // twitter
      case 14: // youtube
      case 11: // instagram
      case 13: // whatsapp
      case 17: // viber
      case 18: { // paypal
        String text = contentInput.getText();
        if (TextUtils.isEmpty(text)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        // Each parser returns {raw data, display text}. The inner default never runs because the
        // outer cases limit the types.
        String rawData = "";
        String displayText = "";
        String[] result = {"", ""};
        switch (shareItem.getType()) {
          case 12:
            result = contentEncoder.parseFacebook(text);
            break;
          case 15:
            result = contentEncoder.parseTwitter(text);
            break;
          case 14:
            result = contentEncoder.parseYouTube(text);
            break;
          case 11:
            result = contentEncoder.parseInstagram(text);
            break;
          case 13:
            result = contentEncoder.parseWhatsApp(text);
            break;
          case 17:
            result = contentEncoder.parseViber(text);
            break;
          case 18:
            result = contentEncoder.parsePayPal(text);
            break;
          default:
            break;
        }
        rawData = result[0];
        displayText = result[1];
        contentEncoder.putTextWithDisplay(dataBundle, rawData, displayText);
        break;
      }
      case 16: { // spotify
        String firstInput = contentInput.getText();
        String secondInput = secondContentInput.getText();
        // Spotify is accepted when at least one of its two fields is non-empty.
        if (TextUtils.isEmpty(firstInput) && TextUtils.isEmpty(secondInput)) {
          Toast.makeText(getActivity(), R.string.input_content, Toast.LENGTH_SHORT).show();
          return;
        }
        String[] result = contentEncoder.parseSpotify(firstInput, secondInput);
        String rawData = result[0];
        String displayText = result[1];
        contentEncoder.putTextWithDisplay(dataBundle, rawData, displayText);
        break;
      }
      default:
        break;
    }

    // Reached by every case that passed its checks, and also by the default case with an empty
    // bundle. The fixed number is passed through as given.
    contentEncoder.startEncodeActivity(this.getContext(), shareItem, dataBundle,
        48059);
  }

  private boolean isValidEmail(String email) {
    Pattern pattern = Pattern.compile(
        "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
    Matcher matcher = pattern.matcher(email);
    if (!matcher.matches()) {
      ToastUtils.INSTANCE.showShortToast(DimenUtils.getString(R.string.input_error_email_tips));
      return false;
    }
    return true;
  }

  /**
   * WPA_PSK is checked first, so a configuration allowing both PSK and EAP reports PSK. Any
   * configuration allowing neither reports NONE.
   */
  public int getWifiSecurityType(WifiConfiguration config) {
    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
      return WifiConfiguration.KeyMgmt.WPA_PSK;
    } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
      return WifiConfiguration.KeyMgmt.WPA_EAP;
    }
    return WifiConfiguration.KeyMgmt.NONE;
  }

  /**
   * Called from onStart while the flag is off and from onDestroyView. It removes the ad views and
   * resets the shared helper.
   */
  private void clearAdView() {
    this.mAdContainer.removeAllViews();
    this.adHelper.reset();
  }

  private void loadAd() {
    // Runs only while the flag is on and the helper has nothing loaded. The application context
    // keeps the loader independent of this fragment's lifetime.
    if (ScannerPrefs.INSTANCE.isNajEnabled() && !this.adHelper.isLoaded()) {
      Context context = AppContext.getAppContext();
      String adUnitId = AdConfig2.AdUnitIds.instance.getAd8Id();
      AdLoader adLoader = AdManager.getInstance().createLoader(adUnitId).setPlacement("makeqr_input")
          .loadBanner(context).loadInterstitial(context).loadRewarded(context)
          .excludeTypes(new int[]{12});
      adLoader.setListener(new AdListener2() {
        @Override
        public void onRequest() {
          AdConfig2.instance.trackEvent("admakeqrinput", "action", "_request");
        }

        @Override
        public void onError2(String error) {
          // On error the helper's unit id is cleared.
          adHelper.setUnitId((String) null);
          AdConfig2.instance.trackEvent("admakeqrinput", "action", "_falid",
              "aderror", error);
        }

        @Override
        public void onFill(ConfigHost host) {
          adHelper.dismiss();
          AdConfig2.instance.trackEvent("admakeqrinput", "action", "_fill");
        }

        @Override
        public void onClick(ConfigHost host) {
          AdConfig2.instance.trackEvent("admakeqrinput", "action", "_click");
        }

        @Override
        public void onShow(ConfigHost host) {
          AdConfig2.instance.trackEvent("admakeqrinput", "action", "_show");
        }

        @Override
        public void onClose(ConfigHost host) {
        }
      });
      // The load event is tracked before the loader is registered.
      AdConfig2.instance.trackEvent("admakeqrinput", "action", "_load");
      // The id returned by registerLoader replaces the configured id and is what the helper keeps.
      adUnitId = AdManager.getInstance().registerLoader(context, adLoader);
      this.adHelper.setUnitId(adUnitId);
    }
  }

  @Override
  public void onDestroy() {
    FragmentActivity activity = getActivity();
    // The host is notified only when it is MainActivity, and before super.onDestroy runs.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).onShareFragmentDestroyed();
    }
    super.onDestroy();
  }

  private void hideSystemUi() {
    // The KitKat check guards use of IMMERSIVE_STICKY, which that API level introduced. The flags
    // hide the status and navigation bars, and sticky mode lets a swipe show them only briefly.
    // onStart calls this each time, so every return to the dialog applies them again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Dialog dialog = getDialog();
      if (dialog != null) {
        Window window = dialog.getWindow();
        if (window != null) {
          window.getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only passes the result on to the superclass.
    super.onActivityResult(requestCode, resultCode, data);
  }

  public static void showShareItem(androidx.fragment.app.FragmentManager manager, int shareItemType, String tag) {
    // An unknown type number throws in debuggable builds and silently shows nothing otherwise.
    ShareItem item = ShareItemTypes.INSTANCE.findShareItem(shareItemType);
    if (item == null) {
      if (DebugUtils.isDebuggable()) {
        throw new RuntimeException("invalid share item");
      }
      return;
    }

    ShareQRCodeFragment shareQRCodeFragment = new ShareQRCodeFragment(item);
    shareQRCodeFragment.show(manager, tag);
  }

  /**
   * Maps a key-management constant to a dropdown position: WPA_PSK gives 0 and WPA_EAP gives 1.
   * Every other value, including NONE, gives 2.
   */
  private int toEncryptionIndex(int typeId) {
    switch (typeId) {
      case WifiConfiguration.KeyMgmt.WPA_PSK:
        return 0;
      case WifiConfiguration.KeyMgmt.WPA_EAP:
        return 1;
      default:
        return 2;
    }
  }
}
