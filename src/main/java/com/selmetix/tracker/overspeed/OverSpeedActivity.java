/*
 * Lets the user pick a vehicle, a start and end date and time, and a speed threshold, then fetches
 * over-speed records and lists those at or above the threshold. On creation it binds views, wires
 * click and spinner listeners and requests the vehicle list. Active vehicles fill both
 * listAllVehicles and the spinner, so a spinner position indexes the same vehicle in both. Date
 * and time picks are written as text into four labels, and the over-speed request later sends
 * those label strings as they read. myCalendar is shared by the callbacks of both date pickers,
 * and selectedStartDate bounds the end-date picker.
 */
package com.selmetix.tracker.overspeed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selmetix.tracker.Http.HttpCallback;
import com.selmetix.tracker.Http.HttpRequestSingleton;
import com.selmetix.tracker.NetworkUtil;
import com.selmetix.tracker.R;
import com.selmetix.tracker.base.BaseActivity;
import com.selmetix.tracker.replay.CustomSpinnerAdapter;
import com.selmetix.tracker.response.overspeed.OverSpeedResponse;
import com.selmetix.tracker.response.vehicle.Datum;
import com.selmetix.tracker.response.vehicle.VehicleResponse;
import com.selmetix.tracker.storage.SharedPreferenceUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OverSpeedActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtEndTime, txtEndDate, txtStartTime, txtStartDate;
    private EditText edtText;
    private Spinner spinner;
    private AppCompatButton btnWatchReplay;
    private Context context;
    private TimePickerDialog.OnTimeSetListener time;
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Written by every date pick, start or end, and read by updateLabel, so a label shows the
     * calendar as the latest pick left it.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Only supplies the date the end-date picker opens on; no callback here writes to it.
     */
    final Calendar myCalendarEnd = Calendar.getInstance();
    /**
     * Set once a start date is picked; isAllFieldValid refuses the request until then.
     */
    private boolean isStartDateSelected = false;
    private TimePickerDialog mTimePicker;
    private RecyclerView recyclerViewList;
    /**
     * Filled from the spinner selection and sent as the imei parameter of the over-speed request.
     */
    private String selectedVehicleIMEINO = "";
    public String selectedVehicle = "";
    private View view;
    private LayoutInflater inflater;
    private OverSpeedAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private List<Datum> listAllVehicles = new ArrayList<>();
    /**
     * Millisecond time of the picked start date, used as the earliest day the end-date picker
     * allows.
     */
    private long selectedStartDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_speed);
        context = this;
        // Views must be found before setListeners attaches listeners to them.
        assignView();
        setListeners();
        callVehicleApi();
    }

    private void setListeners() {
        txtStartTime.setOnClickListener(this);
        txtEndTime.setOnClickListener(this);
        txtEndDate.setOnClickListener(this);
        txtStartDate.setOnClickListener(this);
        btnWatchReplay.setOnClickListener(this);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with listAllVehicles because it receives exactly the filtered
                // list handed to the spinner adapter.
                selectedVehicleIMEINO = listAllVehicles.get(position).getImei();
                selectedVehicle = listAllVehicles.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setCustomSpinner(List<Datum> vehicles) {
        // Each row shows the vehicle name with a status icon chosen by the adapter.
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, R.id.titleText, vehicles);
        spinner.setAdapter(adapter);
    }

    private void callVehicleApi() {
        if (NetworkUtil.isOnline(context)) {
            showProgress("Loading Vehicles");
            HashMap<String, String> params = new HashMap<>();
            // The user key comes from shared preferences, with an empty string sent if none was
            // stored.
            params.put("key", SharedPreferenceUtil.getString("SP_USER_KEY", ""));
            params.put("cmd", "ALL,*");
            // The type value 100 comes back to the callback and is checked there, keeping this
            // response apart from the over-speed request's type 101.
            new HttpRequestSingleton(context, (getString(R.string.api_base_url) + getString(R.string.api_vehicle_api)), params, 100, new HttpCallback() {
                @Override
                public void onResponse(String response, int type) {
                    stopProgress();
                    if (response != null) {
                        Log.i("response", response);
                        if (type == 100) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            try {
                                VehicleResponse vehicleResponse = objectMapper.readValue(response, VehicleResponse.class);
                                // A body that fails to parse is only logged, leaving the spinner
                                // empty with no message shown.
                                filterActiveVehicles(vehicleResponse.getData());
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(VolleyError error, int type) {
                    stopProgress();
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps only vehicles whose active flag reads "true" in any letter case, so "TRUE" is kept and
     * "false" dropped.
     */
    private void filterActiveVehicles(List<Datum> vehicles) {
        List<Datum> toSet = new ArrayList<>();
        for (Datum obj : vehicles) {
            if (obj.getActive().equalsIgnoreCase("true")) {
                toSet.add(obj);
            }
        }
        // Appends rather than replaces; with the single call made from onCreate the list matches
        // the spinner's contents.
        listAllVehicles.addAll(toSet);
        setCustomSpinner(toSet);
    }

    private void assignView() {
        txtEndTime = findViewById(R.id.txtEndTime);
        txtEndDate = findViewById(R.id.txtEndDate);
        txtStartTime = findViewById(R.id.txtStartTime);
        txtStartDate = findViewById(R.id.txtStartDate);
        edtText = findViewById(R.id.edtText);
        spinner = findViewById(R.id.spinner);
        btnWatchReplay = findViewById(R.id.btnWatchReplay);
        recyclerViewList = findViewById(R.id.recyclerViewList);
        // These defaults span the whole day, so a user who only picks a date queries from midnight
        // to the last second.
        txtStartTime.setText("00:00:00");
        txtEndTime.setText("23:59:59");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWatchReplay: {
                if (isAllFieldValid()) {
                    callOverSpeedApi();
                }
            }
            break;
            case R.id.txtEndDate: {
                // Opens on the day held in myCalendarEnd.
                DatePickerDialog dialog = new DatePickerDialog(OverSpeedActivity.this, setDateListener(txtEndDate),
                        myCalendarEnd.get(Calendar.YEAR), myCalendarEnd.get(Calendar.MONTH),
                        myCalendarEnd.get(Calendar.DAY_OF_MONTH));
                // The end date can't come before the picked start date, and the next line keeps it
                // from lying in the future.
                dialog.getDatePicker().setMinDate(selectedStartDate);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
            break;
            case R.id.txtEndTime: {
                // Opens at 23:59 in 24-hour mode whatever the label currently shows.
                new TimePickerDialog(this, setTimeListener(txtEndTime), 23, 59, true).show();
            }
            break;
            case R.id.txtStartDate: {
                DatePickerDialog dialog = new DatePickerDialog(OverSpeedActivity.this, setDateListener(txtStartDate),
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
            break;
            case R.id.txtStartTime: {
                // Opens at 00:00 in 24-hour mode.
                new TimePickerDialog(this, setTimeListener(txtStartTime), 0, 0, true).show();
            }
            break;
        }
    }

    /**
     * Checks in order and stops at the first failure with a short toast: start date picked, speed
     * entered, speed not above 150. A speed of exactly 150 passes.
     */
    private boolean isAllFieldValid() {
        if (!isStartDateSelected) {
            Toast.makeText(context, "Please select date", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtText.getText().toString().isEmpty()) {
            Toast.makeText(context, "Please enter speed", Toast.LENGTH_SHORT).show();
            return false;
        } else if (Integer.valueOf(edtText.getText().toString()) > 150) {
            Toast.makeText(context, "Enter speed below 150", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a listener bound to the given label and also stores it in the date field, which keeps
     * only the last one built.
     */
    private DatePickerDialog.OnDateSetListener setDateListener(final TextView textView) {
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Start and end picks both write into myCalendar, since updateLabel formats from
                // it.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(textView);
                if (textView == txtStartDate) {
                    selectedStartDate = myCalendar.getTimeInMillis();
                    isStartDateSelected = true;
                    // Picking a start date copies that same day into the end-date label, so one
                    // pick yields a one-day range.
                    updateLabel(txtEndDate);
                }
            }
        };
        return date;
    }

    private void updateLabel(TextView view) {
        // Calendar months are zero-based, but the pattern prints the month number from 1 with zero
        // padding.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        view.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Writes the time as hours, minutes and ":00", padding single digits: 9:05 gives "09:05:00"
     * and 14:30 gives "14:30:00". Seconds are always 00, so picking an end time replaces the
     * default "23:59:59" with at most "23:59:00".
     */
    private TimePickerDialog.OnTimeSetListener setTimeListener(final TextView view) {
        time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                if (hourOfDay < 10 && minute < 10) {
                    view.setText("0" + hourOfDay + ":0" + minute + ":00");
                } else if (hourOfDay < 10) {
                    view.setText("0" + hourOfDay + ":" + minute + ":00");
                } else if (minute < 10) {
                    view.setText(hourOfDay + ":0" + minute + ":00");
                } else {
                    view.setText(hourOfDay + ":" + minute + ":00");
                }
            }
        };
        return time;
    }

    /**
     * Sends the selected IMEI, the user key and the four label strings exactly as displayed.
     */
    private void callOverSpeedApi() {
        if (NetworkUtil.isOnline(context)) {
            showProgress("Loading...");
            HashMap<String, String> params = new HashMap<>();
            params.put("imei", selectedVehicleIMEINO);
            params.put("userkey", SharedPreferenceUtil.getString("SP_USER_KEY", ""));
            params.put("startdate", txtStartDate.getText().toString());
            params.put("enddate", txtEndDate.getText().toString());
            params.put("starttime", txtStartTime.getText().toString());
            params.put("endtime", txtEndTime.getText().toString());
            new HttpRequestSingleton(context, (getString(R.string.api_base_url) + getString(R.string.api_over_speed_api)), params, 101, new HttpCallback() {
                @Override
                public void onResponse(String response, int type) {
                    stopProgress();
                    if (response != null) {
                        Log.i("response", response);
                        if (type == 101) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            try {
                                OverSpeedResponse overSpeedResponse = objectMapper.readValue(response, OverSpeedResponse.class);
                                // The server list is narrowed to the entered threshold before
                                // display.
                                setAdapter(filterOverSpeed(overSpeedResponse.getData()));
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(VolleyError error, int type) {
                    stopProgress();
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps records whose speed parses to at least the entered threshold: with 80 entered, speed
     * "80" is kept and "79" dropped. Both values are parsed from text for each record.
     */
    private List<com.selmetix.tracker.response.overspeed.Datum> filterOverSpeed(List<com.selmetix.tracker.response.overspeed.Datum> arrayList) {
        List<com.selmetix.tracker.response.overspeed.Datum> toSetList = new ArrayList<>();
        for (com.selmetix.tracker.response.overspeed.Datum object : arrayList) {
            if (Integer.valueOf(object.getSpeed()) >= Integer.valueOf(edtText.getText().toString())) {
                toSetList.add(object);
            }
        }
        return toSetList;
    }

    /**
     * Sets a fresh layout manager and adapter on each call, so every search replaces the shown
     * list rather than adding to it.
     */
    private void setAdapter(List<com.selmetix.tracker.response.overspeed.Datum> arrayList) {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewList.setLayoutManager(linearLayoutManager);
        recyclerViewList.setItemAnimator(new DefaultItemAnimator());
        adapter = new OverSpeedAdapter(context, arrayList);
        recyclerViewList.setAdapter(adapter);
    }
}
