/*
 * Lets the user choose a report type and a start and end date and time, then hands them to the
 * hosting activity to open the report. Both pairs of date and time text views start at the moment
 * the fragment object was created, shown in gray, and each opens its own date or time picker when
 * it or its surrounding layout is tapped; a choice replaces the text and turns it blue. The
 * confirm button reads the shown texts back as strings in dd-MM-yyyy and HH:mm form and passes
 * them, with the type number, in a Bundle to Historico.changeFragment.
 */
package br.com.cyletra.appbarber.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import br.com.cyletra.appbarber.Historico;
import br.com.cyletra.appbarber.R;

import customfonts.MyTextView2;

import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoricoData extends Fragment {

    private MyTextView2 tvDisplayTime;
    private MyTextView2 tvDisplayDate;
    private MyTextView2 tvDisplayTimeFim;
    private MyTextView2 tvDisplayDateFim;
    /**
     * The calendar and the five fields below are read once, when the fragment object is built; the
     * picker callbacks use parameters of the same names, so later choices never change these
     * fields.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
    private int minute = mCalendar.get(Calendar.MINUTE);
    private int day = mCalendar.get(Calendar.DAY_OF_MONTH);
    private int month = mCalendar.get(Calendar.MONTH);
    private int year = mCalendar.get(Calendar.YEAR);
    private Spinner selRelatorio;
    private Button btnConfirmaData;

    public HistoricoData() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_historico_data, container, false);

        selRelatorio = (Spinner) view.findViewById(R.id.selRelatorio);

        btnConfirmaData = (Button) view.findViewById(R.id.btnConfirmaHistorico);

       // Same array the spinner adapter is built from below, so the selected text can be compared
       // entry by entry.
       final String[] txtRelatorios = getContext().getResources().getStringArray(R.array.relatorios);

        btnConfirmaData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Defaults to type 1; only selecting the second entry of the array gives type 2,
                // and any other entry keeps 1.
                int tipoRelatorio = 1;

                String txtSpinnerTipoRelatorio = selRelatorio.getSelectedItem().toString();

                if(!txtSpinnerTipoRelatorio.equals(txtRelatorios[0]) && txtSpinnerTipoRelatorio.equals(txtRelatorios[1])){
                    tipoRelatorio = 2;
                }

                // The keys must match the ones HistoricoFragment reads from its arguments.
                Bundle args = new Bundle();

                // These views are assigned further down in onCreateView, which has returned before
                // any click can arrive.
                args.putString("DataIni", tvDisplayDate.getText().toString());
                args.putString("HoraIni", tvDisplayTime.getText().toString());
                args.putString("DataFim", tvDisplayDateFim.getText().toString());
                args.putString("HoraFim", tvDisplayTimeFim.getText().toString());
                args.putInt("TipoRelatorio", tipoRelatorio);

               ((Historico) getActivity()).changeFragment(2, args);

            }
        });

        //tvDisplayTime 24H
        tvDisplayTime = (MyTextView2)view.findViewById(R.id.tvTime);
        tvDisplayDate = (MyTextView2)view.findViewById(R.id.tvDate);
        tvDisplayTimeFim = (MyTextView2)view.findViewById(R.id.tvTimeFim);
        tvDisplayDateFim = (MyTextView2)view.findViewById(R.id.tvDateFim);

        //Spinner Relatorio
        ArrayAdapter<CharSequence> tiposRelatorios = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.relatorios));
        tiposRelatorios.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        selRelatorio.setAdapter(tiposRelatorios);

        // Must run after the four text views are looked up above, since both methods write to
        // them.
        resetDate();
        resetTime();

        //Clique datepicker
        final TimePickerDialog timePickerDialog24h = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

            // Runs when the user confirms the start time; its parameters shadow the fields of the
            // same names.
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                tvDisplayTime.setText(pad(hourOfDay) + ":" + pad(minute));
                tvDisplayTime.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);

        // Like the start picker, this one opens preset to mCalendar's hour and minute in 24-hour
        // mode, not to the end time currently shown.
        final TimePickerDialog timePickerDialog24hFim = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                tvDisplayTimeFim.setText(pad(hourOfDay) + ":" + pad(minute));
                tvDisplayTimeFim.setTextColor(getResources().getColor(android.R.color.holo_blue_light));

            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);

        // Start and end date pickers both open preset to the creation-time date held by mCalendar.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, hence the +1; for example day 5 and month value 2
                // show as 05-03 followed by the year.
                tvDisplayDate.setText(pad(dayOfMonth) + "-" + pad(monthOfYear + 1) + "-" + pad(year));
                tvDisplayDate.setTextColor(getResources().getColor(android.R.color.holo_blue_light));

            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        final DatePickerDialog datePickerDialogFim = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                tvDisplayDateFim.setText(pad(dayOfMonth) + "-" + pad(monthOfYear + 1) + "-" + pad(year));
                tvDisplayDateFim.setTextColor(getResources().getColor(android.R.color.holo_blue_light));

            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        tvDisplayDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }

        });

        tvDisplayTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                timePickerDialog24h.show();
            }

        });

        tvDisplayDateFim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                datePickerDialogFim.show();
            }

        });

        tvDisplayTimeFim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                timePickerDialog24hFim.show();
            }

        });

        // The surrounding layouts open the same dialogs as their text views, so a tap anywhere in
        // the row works.
        view.findViewById(R.id.data_ini_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }

        });

        view.findViewById(R.id.hora_ini_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                timePickerDialog24h.show();
            }

        });

        view.findViewById(R.id.data_fim_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                datePickerDialogFim.show();
            }

        });

        view.findViewById(R.id.hora_fim_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                timePickerDialog24hFim.show();
            }

        });



        return view;
    }

    private void resetTime() {
        tvDisplayTime.setText(pad(hourOfDay) + ":" + pad(minute));
        // Gray marks the default value; the picker callbacks switch a field to blue once the user
        // chooses.
        tvDisplayTime.setTextColor(getResources().getColor(android.R.color.darker_gray));

        tvDisplayTimeFim.setText(pad(hourOfDay) + ":" + pad(minute));
        tvDisplayTimeFim.setTextColor(getResources().getColor(android.R.color.darker_gray));

    }

    private void resetDate() {

        // Both dates show the creation-time date; the month from Calendar is zero-based, so it is
        // shifted by one before padding.
        tvDisplayDate.setText(pad(day) + "-" + pad(month + 1) + "-" + pad(year));
        tvDisplayDate.setTextColor(getResources().getColor(android.R.color.darker_gray));

        tvDisplayDateFim.setText(pad(day) + "-" + pad(month + 1) + "-" + pad(year));
        tvDisplayDateFim.setTextColor(getResources().getColor(android.R.color.darker_gray));

    }

    /**
     * Left-pads numbers below 10 with one zero, e.g. 7 becomes 07 while 12 stays 12.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Turns a 24-hour hour into 12-hour form: 0 gives 12, 12 stays 12, 13 gives 1, and 1 through
     * 11 are unchanged, without padding.
     */
    private static String pad2(int c) {
        if (c == 12)
            return String.valueOf(c);
        if (c == 0)
            return String.valueOf(c + 12);
        if (c > 12)
            return String.valueOf(c - 12);
        else
            return String.valueOf(c);
    }

    /**
     * Gives the AM or PM suffix, with a leading space, for a 24-hour hour: 0 through 11 are AM, 12
     * and above are PM.
     */
    private static String pad3(int c) {
        if (c == 12)
            return " PM";
        if (c == 0)
            return " AM";
        if (c > 12)
            return " PM";
        else
            return  " AM";
    }

}
