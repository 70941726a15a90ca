/*
 * Shows a form that either adds a new ambulance insurance policy or views and modifies an existing
 * one, chosen by the shared GloblesInsurance.insuranceFlag. The two spinners are filled from the
 * GlobalVariables lists, and choosing a driver copies that driver's ambulance data into the form
 * and into fields that are posted later. Submit and add-next first run validation, which copies
 * the form text into fields, and then postDataToServer sends a form-encoded Volley POST with an
 * auth header built from saved preferences. Delete sends a POST to the same endpoint with the
 * action "delete". The policy image is either picked from the gallery or, in update mode,
 * downloaded in the background, and is kept as JPEG Base64 in base64String so that every post
 * carries it. On success the screen is replaced by the insurance list fragment.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.InsuranceImageActivity;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.SharedPref;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.fenvetra.dial4242.owner.model.GloblesInsurance;
import com.fenvetra.dial4242.owner.utils.CircularImageView;
import com.fenvetra.dial4242.owner.utils.DateUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddUpdatePolicy extends Fragment
{
    /**
     * Request code passed to requestPermissions when the location, call and storage permissions
     * are asked for together in getDevicePermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_CALL_STORAGE = 501;
    View view;
    /**
     * Preference file name given to SharedPref.getData when both request headers read the auth
     * token and its id.
     */
    private static final String USER_PREFERENCE = "owner";

    EditText policyNumber,startDate,endDate,vehicles_type,vehicle_model,amount_paid;
    Spinner policyCompany,driverName;
    TextView submitPolicyData,deleteInsurance,uploadImage,addNext,submit,title_text;
    CircularImageView policyImage;
    ArrayList<String>categories,insuranceCompanyName;
    /**
     * driverId, ambulanceTypeId and ambulanveNumber are written only by the driver spinner
     * listener. The policy fields are written only by validateRequireField. getParams reads all of
     * them, so validation and a driver selection must both happen before a post. picturePath holds
     * the file path of the last gallery pick.
     */
    String driverId,ambulanceTypeId,ambulanveNumber,picturePath,policy_number,
            start_date,end_date,policy_issue_company;
    String action="";
    LinearLayout llBottomView,ll_bottom_view_submit;
    /**
     * Starts empty, so a post with no picked or downloaded image sends an empty policy_image. Both
     * the gallery result and the background download overwrite it.
     */
    String  base64String="";
    /**
     * 1 means the start date picker is open and 2 means the end date picker is open. The shared
     * date listener writes to startDate only for 1; any other value writes to endDate.
     */
    int dateFlag=0;
    Bitmap thumbnail;
    boolean addnextClick=false;
    /**
     * Created once with the fragment and never changed by the date listener, so both pickers open
     * on this instant and use it as their limit.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view =inflater.inflate(R.layout.insurance_add_modify_policy,container,false);
        Constants.CurrentFragment="2";
        attachUi();

        return view;
    }

    //attach UI views
    private void attachUi()
    {
        policyNumber=(EditText)view.findViewById(R.id.policy_number);
        startDate=(EditText)view.findViewById(R.id.start_date);
        endDate=(EditText)view.findViewById(R.id.end_date);
        vehicles_type=(EditText)view.findViewById(R.id.vehicles_type);
        vehicle_model=(EditText)view.findViewById(R.id.vehicle_model);
        amount_paid=(EditText)view.findViewById(R.id.amount_paid);
        policyCompany=(Spinner)view.findViewById(R.id.policy_issue_company);
        driverName=(Spinner)view.findViewById(R.id.driver_name);
        submitPolicyData=(TextView)view.findViewById(R.id.submit);
        deleteInsurance=(TextView)view.findViewById(R.id.delete_insurance);
        uploadImage=(TextView)view.findViewById(R.id.upload_image);
        policyImage=(CircularImageView)view.findViewById(R.id.policy_image_view);
        addNext=(TextView)view.findViewById(R.id.add_next);
        submit=(TextView)view.findViewById(R.id.submit1);
        title_text=(TextView)view.findViewById(R.id.title_text);
        llBottomView=(LinearLayout)view.findViewById(R.id.ll_bottom_view);
        ll_bottom_view_submit=(LinearLayout)view.findViewById(R.id.ll_bottom_view_submit);
        // The spinners must be filled before setDataForUpdate runs, because that method looks up
        // selection indexes in insuranceCompanyName and GlobalVariables.driverList.
        registerClickListener();
        setInsuranceCompanyNameSpinnerData();
        setDriverNameSpinnerData();//set driver name in driver name spinner
        // In update mode the form is filled from GloblesInsurance and the add-mode submit bar is
        // hidden. Otherwise the delete and upload controls and the update-mode bar are hidden.
        if (GloblesInsurance.insuranceFlag.equalsIgnoreCase("update"))
        {
           setDataForUpdate();
            ll_bottom_view_submit.setVisibility(View.GONE);
            title_text.setText("View/Modify Policy");
        }else
        {
            deleteInsurance.setVisibility(View.INVISIBLE);
            uploadImage.setVisibility(View.INVISIBLE);
            llBottomView.setVisibility(View.GONE);
            title_text.setText("Add Policy");
        }

        // Recolours the selected row black and sets the first child's text size to 15. The casts
        // hold because simple_spinner_item rows are TextViews.
        policyCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) policyCompany.getSelectedView()).setTextColor(getResources().getColor(R.color.black));
                ((TextView) parent.getChildAt(0)).setTextSize(15.0f);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position indexes GlobalVariables.driverList directly because the adapter is built on
        // that same list with no placeholder row. Android also calls this for the initial
        // selection after layout, so the first driver's data is filled in even if the user never
        // touches the spinner.
        driverName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                vehicles_type.setText(GlobalVariables.driverList.get(position).getAmbulanceType());
                vehicle_model.setText(GlobalVariables.driverList.get(position).getVehicleType());
                driverId=GlobalVariables.driverList.get(position).getDriverId();
                ambulanceTypeId=GlobalVariables.driverList.get(position).getAmbulanceTypeId();
                ambulanveNumber=GlobalVariables.driverList.get(position).getAmbulance_number();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //This method register on clickEvent
    private void registerClickListener() {
        deleteInsurance.setOnClickListener(deleteClk);
        submitPolicyData.setOnClickListener(sbmitClk);
        submit.setOnClickListener(sbmitClk);
        uploadImage.setOnClickListener(uploadImageClk);
        addNext.setOnClickListener(addNextClk);
        startDate.setOnClickListener(startdateClk);
        endDate.setOnClickListener(enddateClk);
        policyImage.setOnClickListener(policyImageClk);
    }

    //set adapter in driver name spinner
    private void setDriverNameSpinnerData()
    {
        GlobalVariables.driverList.toString();
        // ArrayAdapter shows each driver using the item's toString() as its row text.
        ArrayAdapter dataAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, GlobalVariables.driverList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        driverName.setAdapter(dataAdapter);

    }


    //set adapter in insurance company name
    private void setInsuranceCompanyNameSpinnerData()
    {
        // Index 0 holds the placeholder "Select Company Name", so a global company at index i
        // shows at i+1. If the global list is empty no adapter is set, getSelectedItem returns
        // null, and validation rejects that null.
        insuranceCompanyName=new ArrayList<>();
        insuranceCompanyName.add("Select Company Name");
        if (GlobalVariables.insuranceCompanyName.size()>0)
        {
            for (int i=0;i<GlobalVariables.insuranceCompanyName.size();i++)
            {
                insuranceCompanyName.add(GlobalVariables.insuranceCompanyName.get(i));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, insuranceCompanyName);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            policyCompany.setAdapter(dataAdapter);
        }
    }


    //set data in views for update fragment
    private void setDataForUpdate()
    {
        // Copies the stored policy values into the text fields as they are.
        policyNumber.setText(GloblesInsurance.policy_no);
        startDate.setText(GloblesInsurance.start_date);
        endDate.setText(GloblesInsurance.end_date);
        amount_paid.setText(GloblesInsurance.amount_paid);
        if (GloblesInsurance.insuranceFlag.equals("update"))
        {
            // The loop has no break, so the last case-insensitive match is selected. For example,
            // with global companies [A, B] the list is [Select, A, B], and a stored name "b"
            // selects index 2.
            for (int i=0; i<insuranceCompanyName.size(); i++)
            {
                if (GloblesInsurance.policycompanyname.equalsIgnoreCase(insuranceCompanyName.get(i)))
                {
                    policyCompany.setSelection(i);
                }
            }
        }
        if (GloblesInsurance.insuranceFlag.equals("update"))
        {
            for (int i=0; i<GlobalVariables.driverList.size(); i++)
            {
                // A driver matches when "name + space + ambulance number" equals the stored text,
                // ignoring case. For example, a driver named N with ambulance A matches the stored
                // value "N A". Selecting that driver then fires the listener, which fills in the
                // ambulance fields.
                if (GloblesInsurance.drivernameAndModelNo.equalsIgnoreCase(GlobalVariables.driverList.get(i).getDriverName()
                        + " " +GlobalVariables.driverList.get(i).getAmbulance_number()))
                {
                    driverName.setSelection(i);
                }
            }
            // Makes the driver spinner unclickable in update mode, so the driver stays fixed to
            // the one that matched.
            driverName.setClickable(false);
        }
        setPolicyImage();
    }

    //set image of policy
    private void setPolicyImage()
    {
        // An empty image URL means there is no stored image. base64String then stays as it is
        // unless the user picks a new one.
        if (!GloblesInsurance.policy_image.isEmpty())
        {
            // The background task downloads the same URL and re-encodes it into base64String, so
            // an update without a new pick still posts the image. Picasso loads the URL separately
            // just for display.
            new RetriveUrlToBase64Image().execute();
            Picasso.with(getActivity()).load(GloblesInsurance.policy_image).error(R.drawable.no_policy_image).placeholder(R.drawable.loader)
                    .fit().into(policyImage);
        }
    }

    //Show Dailog with delete and cancel
    public Dialog addDeleteDailog()
    {
        // Builds a confirmation dialog with no title from the custom layout. It closes when the
        // user touches outside it.
        final Dialog Dailog = new Dialog(getContext(), R.style.MyDialogTheme);
        Dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dailog.setContentView(R.layout.dialog_custom_layout);
        TextView mtitle=(TextView)Dailog.findViewById(R.id.textalert);
        mtitle.setText("Are you sure, want to Delete?");
        Dailog.setCanceledOnTouchOutside(true);
        Button yes_btn=(Button)Dailog.findViewById(R.id.yesButton);
        Button no_btn=(Button)Dailog.findViewById(R.id.noButton);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // On yes, the connection is checked, a loading dialog is shown and the delete
                // request is queued. The delete callbacks or goToInsuranceListFragment close the
                // loading dialog. The confirmation dialog is dismissed whether or not the request
                // was sent.
                if (CommonMethods.isInternetAvailable(getContext()))
                {
                    CommonMethods.showDialog(getContext(),"Loading..","Please Wait..",false);
                    deleteUserInsuranceData();

                }else
                {
                    Toast.makeText(getContext(),getResources().getString(R.string.str_check_internet),Toast.LENGTH_LONG).show();
                }
                Dailog.dismiss();
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Dailog.dismiss();
            }
        });
        Dailog.show();
        return Dailog;
    }

    //make action on delete icon for delete insurance data
    private View.OnClickListener deleteClk=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           // An insert has no stored record to delete, so the control is disabled and its text
           // cleared instead of showing the dialog.
           if (GloblesInsurance.insuranceFlag.equals("insert"))
           {
               Toast.makeText(getContext(),"You Can't Delete...",Toast.LENGTH_LONG).show();
               deleteInsurance.setEnabled(false);
               deleteInsurance.setText("");
           }else
           {
               addDeleteDailog();
           }
        }
    };


    //submit click and use for validate field
    private View.OnClickListener sbmitClk=new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // postDataToServer shows its own loading dialog, so this path shows none before
            // validation.
            if (CommonMethods.isInternetAvailable(getContext()))
            {
                if (validateRequireField())
                {
                    addnextClick=false;
                    postDataToServer();
                }
            }else
            {
                Toast.makeText(getContext(),getResources().getString(R.string.str_check_internet),Toast.LENGTH_LONG).show();
            }
        }
    };

    //validate require field es policy_number,start_date,end_date,policy_issue_company,amount_paid
    private boolean validateRequireField() {
        // Checks run in a fixed order, and only the first failure shows a toast before false is
        // returned. The method also copies the form values into the fields that getParams reads,
        // so it must run before every post. amount_paid is read straight from its EditText at post
        // time instead.
        boolean flag=false;
        policy_number=policyNumber.getText().toString();
        start_date=startDate.getText().toString();
        end_date=endDate.getText().toString();
        // getSelectedItem returns null when the spinner has no adapter or no items. The null case
        // is handled below.
        policy_issue_company=(String)policyCompany.getSelectedItem();

        if (policy_number.isEmpty())
        {
            Toast.makeText(getContext(),"Please Enter Policy Number..",Toast.LENGTH_SHORT).show();
        }else if (policy_issue_company == null || policy_issue_company.isEmpty() || (policy_issue_company.contains("Select Company Name")))
        {
            Toast.makeText(getContext(),"Please Select Policy Issue Company...",Toast.LENGTH_SHORT).show();
        }else if (start_date.isEmpty())
        {
            Toast.makeText(getContext(),"Please Enter Start Date..",Toast.LENGTH_SHORT).show();
        }else if (end_date.isEmpty())
        {
            Toast.makeText(getContext(),"Please Enter End Date..",Toast.LENGTH_SHORT).show();
        }else if (amount_paid.getText().toString().isEmpty())
        {
            Toast.makeText(getContext(),"Please Enter Amount Paid..",Toast.LENGTH_SHORT).show();
        }else
            flag=true;

        return flag;
    }



    //add next click: validate and post insert or update data
    private  View.OnClickListener addNextClk=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Shows a loading dialog here, and postDataToServer shows another before sending. The
            // branch keeps "insert" as it is and turns any other flag into "update". For example,
            // a flag of "Update" becomes "update", so getParams adds insurance_ambulance_id.
            if (CommonMethods.isInternetAvailable(getContext()))
            {
                addnextClick=true;
                if (validateRequireField())
                {
                    CommonMethods.showDialog(getContext(),"Loading","Please Wait..",true);
                   if (GloblesInsurance.insuranceFlag.equals("insert"))
                   {
                       GloblesInsurance.insuranceFlag="insert";
                       postDataToServer();
                   }else
                   {
                       GloblesInsurance.insuranceFlag="update";
                       postDataToServer();
                   }
                }
            }else
            {
                Toast.makeText(getContext(),getResources().getString(R.string.str_check_internet),Toast.LENGTH_LONG).show();
            }
        }
    };


    //use for upload policy image on click
    private  View.OnClickListener uploadImageClk=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the external image picker with request code 111, which onActivityResult
            // handles.
            Intent intent = new Intent(Intent.ACTION_PICK , android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 111);
        }
    };

    //select start date for start date
  private  View.OnClickListener startdateClk=new View.OnClickListener() {
      @Override
      public void onClick(View view)
      {
          // The max date is myCalendar's instant, so the start date can be no later than the
          // moment the fragment was created. The end picker below uses the same instant as its
          // minimum: with the fragment created on day D, start is at most D and end is at least D.
          dateFlag=1;
          DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),date, myCalendar
                  .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                  myCalendar.get(Calendar.DAY_OF_MONTH));
          datePickerDialog.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());
          datePickerDialog.show();

      }
  };


  //select end date for end date
  private  View.OnClickListener enddateClk=new View.OnClickListener() {
      @Override
      public void onClick(View view)
      {
          dateFlag=2;
          DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),date, myCalendar
                  .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                  myCalendar.get(Calendar.DAY_OF_MONTH));
          datePickerDialog.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
          datePickerDialog.show();
      }
  };

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // This changes a limit on the picker that just reported. The year, month and day
            // already passed in are used unchanged below.
            view.setMaxDate(System.currentTimeMillis() - 1000);

            if (dateFlag==1)
            {
                // DatePicker passes monthOfYear zero-based, and it goes to DateUtils as received.
                // The "yyyy-MM-dd" text is what is later posted as start_date or end_date.
                startDate.setText(DateUtils.updateDateformat(year, monthOfYear, dayOfMonth,"yyyy-MM-dd"));
            }else
                endDate.setText(DateUtils.updateDateformat(year, monthOfYear, dayOfMonth,"yyyy-MM-dd"));
        }
    };

    //go to gallery
    private  View.OnClickListener policyImageClk=new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            // Tapping the image first goes through the permission check, which decides whether the
            // gallery opens.
            getDevicePermission();
        }
    };


    private  void getDevicePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int checkPermissionLocation = getContext()
                    .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int checkPermissionCall = getContext()
                    .checkSelfPermission(Manifest.permission.CALL_PHONE);

            int checkPermissionReadStorageState = getContext()
                    .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            // All three permissions must be granted. If any is missing, all three are requested
            // and the method returns before goToGallery, so this tap does not open the gallery.
            if (!(checkPermissionLocation == PackageManager.PERMISSION_GRANTED &&
                    checkPermissionCall == PackageManager.PERMISSION_GRANTED &&
                    checkPermissionReadStorageState == PackageManager.PERMISSION_GRANTED)) {
                this.requestPermissions(new String[]
                        {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_LOCATION_CALL_STORAGE);
                Log.v(getClass().getSimpleName(), "Inside outgping calls....Do something for read phone state");
                return;
            }
            // do the things of that permission has been granted.
            goToGallery();
        } else {
            // permissions are granted at install time before Android M
            goToGallery();
        }

    }

    private  void goToGallery()
    {

        // A connection is required. If a stored image URL exists, InsuranceImageActivity opens to
        // show it. Otherwise an image is picked with request code 111.
        if (CommonMethods.isInternetAvailable(getContext()))
        {
            if (!GloblesInsurance.policy_image.isEmpty()) {

                startActivity(new Intent(getContext(), InsuranceImageActivity.class));

            } else {

                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 111);
            }
        }else
            Toast.makeText(getContext(),getResources().getString(R.string.str_check_internet), Toast.LENGTH_SHORT).show();


    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("","data...."+data);
        // Both pickers use code 111. A cancelled pick or a null intent leaves the image and
        // base64String unchanged.
        if (requestCode == 111 && resultCode==Activity.RESULT_OK && null != data)
        {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Looks up the file path in the MediaStore DATA column of the picked URI, then decodes
            // the file at that path.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                thumbnail = BitmapFactory.decodeFile(picturePath, options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (thumbnail != null) {
                    // The size check is on the JPEG bytes after compressing at quality 40, not on
                    // the original file. An image over the byte threshold is rejected with a
                    // toast, leaving the preview and base64String as they were.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                    byte[] byte_arr = stream.toByteArray();
                    long lengthbmp = byte_arr.length;

                    if(lengthbmp > 1051869)
                    {
                        Toast.makeText(getContext(),"Image size is big, please attach up to 2MB image..",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Base64.DEFAULT inserts line breaks into the output. The server receives
                        // that text as is.
                        base64String = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                        // The preview changes only when the image is accepted, so what is shown
                        // matches what will be posted.
                        policyImage.setImageBitmap(thumbnail);

                    }
                    Log.v(getClass().getSimpleName() , " Size of image " + lengthbmp);
                }
                else
                {
                    Toast.makeText(getContext(),"Image is not available in internal Device",Toast.LENGTH_LONG).show();
                }

            }
        }
    }



    //get image base64 formate
    class RetriveUrlToBase64Image extends AsyncTask<Void, Integer, Void> {

        /**
         * Downloads the stored image URL, decodes it, compresses it to JPEG at quality 40 and
         * writes the Base64 text into the outer base64String from this background thread. On a bad
         * URL or an I/O error the stack trace is printed and the field is left as it was. Nothing
         * runs on the UI thread when the task finishes.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                URL url = new URL(GloblesInsurance.policy_image);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                InputStream inputStream = url.openConnection().getInputStream();
                Bitmap bitmap= BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                // Content that is not an image decodes to null and leaves base64String as it was.
                if (bitmap == null)
                    return null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                byte[] byteArray = stream.toByteArray();
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                base64String = encoded;
                Log.e("","encoded Image : "+encoded);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


    }



    //Go to insurance_Details list fragment
    private void goToInsuranceListFragment()
    {
        // Replaces the content of mapFrameLayout without adding to the back stack. It then closes
        // the loading dialog opened before the request.
        FragmentInsuranceDetailsList insuranceDetailsListFragment=new FragmentInsuranceDetailsList();
        FragmentTransaction transaction=getFragmentManager().beginTransaction();
        transaction.replace(R.id.mapFrameLayout,insuranceDetailsListFragment);
        transaction.commit();
        CommonMethods.dismissDialog();
    }


    //post data to server  Add update data
    private void postDataToServer()
    {
        // Each outcome below dismisses this dialog: success through goToInsuranceListFragment, and
        // the other branches, the JSON error and the network error directly.
        CommonMethods.showDialog(getContext(),"Loading","Please Wait..",true);
        // Replaces spaces in the endpoint with %20 so the URL is valid.
        String url = Constants.API_INSERT_UPDATE_INSURANCE.replace(" ","%20");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e(this.getClass().getSimpleName()," Data jk "+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String message=jsonObject.getString("message");
                            String status=jsonObject.getString("status");
                            // A "Success" status, ignoring case, shows the server message and goes
                            // to the list. A "Failure" with "Authorization failed" shows the
                            // session-expired dialog. Any other result shows the message and stays
                            // on the form.
                            if (status.equalsIgnoreCase("Success"))
                            {
                                Toast.makeText(getContext(),""+message,Toast.LENGTH_LONG).show();
                                goToInsuranceListFragment();
                            }else if (status.equalsIgnoreCase("Failure") && message.equalsIgnoreCase("Authorization failed"))
                            {
                                CommonMethods.dismissDialog();
                                CommonMethods.showSessionExpDialog("session_expire",getActivity());
                            }else
                            {
                                Toast.makeText(getContext(),""+message,Toast.LENGTH_LONG).show();
                                CommonMethods.dismissDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonMethods.dismissDialog();
                            Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                CommonMethods.dismissDialog();
                // getContext returns null once the fragment is detached, for example after leaving
                // the screen before the reply arrives, so the toast is skipped then.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header value is "token:tokenId" under the key Constants.AuthToken. For
                // example, a token "abc" with id "7" gives "abc:7". Concatenation turns a null
                // part into the text "null", so Hashtable never receives a null value here.
                Map<String, String> headers  = new Hashtable<String, String>();
                String API_KEY = SharedPref.getData(USER_PREFERENCE,Constants.AuthToken, getContext())+":"+SharedPref.getData(USER_PREFERENCE,Constants.AuthTokenID,
                        getContext());
                headers.put(Constants.AuthToken, API_KEY);
                Log.e("" , "GET USER DETAILS HEADER : " + headers.keySet().toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams()  throws AuthFailureError{

                // Volley calls this when it builds the request body, so the values are read at
                // send time. Example: the flag "update" adds insurance_ambulance_id below;
                // "insert" does not.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", GloblesInsurance.insuranceFlag);
                params.put("ambulance_number",ambulanveNumber);
                params.put("driver_id",driverId);
                params.put("ambulance_type",ambulanceTypeId);
                params.put("vehicle_type",vehicle_model.getText().toString());
                params.put("amount_paid",amount_paid.getText().toString());
                params.put("policy_no",policy_number);
                params.put("start_date",start_date);
                params.put("end_date",end_date);
                params.put("policycompanyname",policy_issue_company);
                params.put("policy_image",base64String);

                if (GloblesInsurance.insuranceFlag.equals("update"))
                {
                    params.put("insurance_ambulance_id",""+GloblesInsurance.insurance_id);

                }
                Log.v("","param - > : " + params.toString());
                return params;
            }

        };
        // One minute per attempt. The retry count of zero means Volley never resends the POST
        // after a timeout.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // The one app-wide request queue.
        RequestQueue requestQueue = CommonMethods.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }


    //delete insurance data
    private void deleteUserInsuranceData()
    {
        // Delete goes to the same endpoint as insert and update; only the "delete" action and the
        // insurance id select the operation.
        String url = Constants.API_INSERT_UPDATE_INSURANCE.replace(" ","%20");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                           // The status is not checked: any JSON with a "message" shows it and
                           // returns to the list. Only a parse error or a missing key stays here.
                           JSONObject jsonObject=new JSONObject((response));
                            String message=jsonObject.getString("message");
                            Toast.makeText(getContext(),""+message,Toast.LENGTH_LONG).show();
                            CommonMethods.dismissDialog();
                            goToInsuranceListFragment();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonMethods.dismissDialog();
                            Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loading dialog opened in the delete confirmation before any toast.
                CommonMethods.dismissDialog();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new Hashtable<String, String>();
                String API_KEY = SharedPref.getData(USER_PREFERENCE,Constants.AuthToken, getContext())+":"+SharedPref.getData(USER_PREFERENCE,Constants.AuthTokenID,
                        getContext());
                headers.put(Constants.AuthToken, API_KEY);
                Log.e("" , "GET USER DETAILS HEADER : " + headers.keySet().toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Only the action and the record id are sent; the form fields are not part of a
                // delete.
                params.put("action","delete");
                params.put("insurance_ambulance_id",""+GloblesInsurance.insurance_id);
                return params;
            }

        };
        // Same timeout and no-retry policy as insert and update, so a delete is sent at most once.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = CommonMethods.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }


}
