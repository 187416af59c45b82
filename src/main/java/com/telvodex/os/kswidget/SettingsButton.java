/*
 * Renders one balance row of the widget settings screen: a header with a check box and an expand
 * arrow, plus up to four detail slots, each with its own check box. One of the initAs methods must
 * run first, because each sets currentBalanceType and then calls baseInit, which binds the views
 * and restores the stored checked state for that type; setChecked does nothing before that. Header
 * and slot check states are written through PrefHelper, keyed by widget id, balance type and slot
 * index. Header toggles and expansions also send an analytics event. The hosting Context must be a
 * GsmSettingsActivity, since several methods cast it to read the widget id and account type.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.telvodex.os.kswidget.mapping.Response;
import com.telvodex.os.kswidget.mapping.SimpleResponse;

import java.util.List;

public class SettingsButton extends LinearLayout {
    public static final String TAG = "com.telvodex.os.kswidget.SettingsButton";
    LinearLayout mainLayout;

    TextView text;
    TextView value;

    ImageButton expand;
    ImageButton checkBox;

    LinearLayout mainButton;

    LinearLayout int1;
    LinearLayout int2;
    LinearLayout int3;
    LinearLayout int4;

    View div1;
    View div2;
    View div3;
    View div4;

    /**
     * Selects the preference key, analytics label, header label and number format. Every initAs
     * method sets it before baseInit reads stored state with it.
     */
    int currentBalanceType = BalanceType.BALANCE_TYPE_MAIN;

    /**
     * Whether the detail slots are currently shown; setChecked clears it on any accepted change.
     */
    boolean isExpanded = false;
    /**
     * Header check state, loaded from preferences in baseInit; while it is false the row cannot
     * expand.
     */
    boolean isEnabled = true;

    /**
     * Optional gate consulted by the two-argument setChecked when validate is true; a false answer
     * leaves the row unchanged, and null accepts every change.
     */
    ButtonCheckValidator validator;

    /**
     * Amount of each of the four detail slots by position, filled by initAsBonus with 0 for absent
     * slots and summed by recalcBaseValue.
     */
    double[] forRecalc = new double[4];

    /**
     * getLayoutId is called during construction, so an override runs before a subclass's own field
     * initializers and must not rely on them.
     */
    public SettingsButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(getLayoutId(), this);
    }

    void setValidator(ButtonCheckValidator validator) {
        this.validator = validator;
    }

    public int getLayoutId() {
        return R.layout.settings_button;
    }

    public void baseInit() {
        // Reads the stored header state for this widget and currentBalanceType, so the type must
        // already be set; the cast throws if the Context is not a GsmSettingsActivity.
        this.isEnabled = PrefHelper.getExtCheck(getContext(), ((GsmSettingsActivity)getContext()).getWidgetId(), currentBalanceType);

        mainLayout = findViewById(R.id.main_layout);
        mainButton = findViewById(R.id.main_button);

        text = findViewById(R.id.label_ext);
        value = findViewById(R.id.value_ext);

        expand = findViewById(R.id.check_box_exp);
        checkBox = findViewById(R.id.check_box_ext);

        // Applies the stored state to every header view before any listener is attached.
        checkBox.setSelected(isEnabled);
        expand.setEnabled(isEnabled);
        text.setEnabled(isEnabled);
        value.setEnabled(isEnabled);
        mainLayout.setEnabled(isEnabled);
        mainButton.setEnabled(isEnabled);

        int1 = findViewById(R.id.int_1);
        int2 = findViewById(R.id.int_2);
        int3 = findViewById(R.id.int_3);
        int4 = findViewById(R.id.int_4);

        div1 = findViewById(R.id.div_1);
        div2 = findViewById(R.id.div_2);
        div3 = findViewById(R.id.div_3);
        div4 = findViewById(R.id.div_4);

        // Same guard as setExpanded: taps do nothing while the row is unchecked or the arrow has
        // been hidden.
        View.OnClickListener expandListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnabled&&expand.getVisibility()== VISIBLE) {
                    setExpanded(!isExpanded);
                }
            }
        };

        // Only mainButton gets the expand listener; these children are marked non-clickable so
        // they do not take the tap themselves.
        expand.setClickable(false);
        text.setClickable(false);
        value.setClickable(false);

        mainButton.setOnClickListener(expandListener);

        // Goes through the validating overload, so the validator can refuse the toggle.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setChecked(!isEnabled);
            }
        });
    }

    public synchronized void setChecked(boolean isEnabled) {
        setChecked(isEnabled, true);
    }

    /**
     * Ignored until baseInit has bound mainLayout. An accepted change is stored in isEnabled,
     * reported to analytics with the hashed account as a custom dimension, saved for this widget
     * and balance type, and then applied to the header views; a refused change skips all of this.
     */
    public synchronized void setChecked(boolean isEnabled, boolean validate) {
        if (mainLayout == null) return;

        if (validator == null || !validate || validator.validate(this, isEnabled)) {

            this.isEnabled = isEnabled;

            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            easyTracker.set(Fields.customDimension(AnalyticsHelper.USER_ID_INDEX),
                    AnalyticsHelper.getMd5Hash(PrefHelper.getAccount(getContext(), ((GsmSettingsActivity) getContext()).accountType)));
            easyTracker.send(MapBuilder
                    .createEvent("Clicks", "WidgetSettingsBalanceSelect:" + isEnabled, AnalyticsHelper.getBalanceTypeNameByValue(currentBalanceType), null)
                    .build());

            PrefHelper.setExtCheck(((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, this.isEnabled);

            checkBox.setSelected(this.isEnabled);
            expand.setEnabled(this.isEnabled);
            text.setEnabled(this.isEnabled);
            value.setEnabled(this.isEnabled);
            mainLayout.setEnabled(this.isEnabled);
            mainButton.setEnabled(this.isEnabled);

            // An expanded row collapses on any accepted change, so unchecking never leaves details
            // showing. All four slots and dividers are set GONE here whatever their enabled flag,
            // since isExpanded was just cleared.
            if (isExpanded) {

                isExpanded = false;
                expand.setSelected(isExpanded);

                int visibility = isExpanded ? View.VISIBLE : View.GONE;

                int1.setVisibility(visibility);
                int2.setVisibility(visibility);
                int3.setVisibility(visibility);
                int4.setVisibility(visibility);

                div1.setVisibility(visibility);
                div2.setVisibility(visibility);
                div3.setVisibility(visibility);
                div4.setVisibility(visibility);
            }
        }
    }

    /**
     * Does nothing while the header is unchecked or the arrow is not VISIBLE, which covers rows
     * whose init method hid it. The event is sent even when the new value equals the current one.
     */
    public synchronized void setExpanded(boolean isExpanded) {

        if (isEnabled && expand.getVisibility() == VISIBLE) {

            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            easyTracker.set(Fields.customDimension(AnalyticsHelper.USER_ID_INDEX),
                    AnalyticsHelper.getMd5Hash(PrefHelper.getAccount(getContext(), ((GsmSettingsActivity) getContext()).accountType)));
            easyTracker.send(MapBuilder
                    .createEvent("Clicks", "WidgetSettingsBalanceExpand:" + isExpanded, AnalyticsHelper.getBalanceTypeNameByValue(currentBalanceType), null)
                    .build());

            this.isExpanded = isExpanded;

            expand.setSelected(this.isExpanded);

            int visibility = this.isExpanded ? View.VISIBLE : View.GONE;

            // Only slots that are still enabled are toggled, and slots the init methods disabled
            // stay GONE. For example, with two bonus details, initAsBonus disabled slots 3 and 4,
            // so expanding shows only slots 1 and 2 and their dividers.
            if (int1.isEnabled()) {
                int1.setVisibility(visibility);
                div1.setVisibility(visibility);
            }

            if (int2.isEnabled()) {
                int2.setVisibility(visibility);
                div2.setVisibility(visibility);
            }

            if (int3.isEnabled()) {
                int3.setVisibility(visibility);
                div3.setVisibility(visibility);
            }

            if (int4.isEnabled()) {
                int4.setVisibility(visibility);
                div4.setVisibility(visibility);
            }
        }
    }

    /**
     * Fills the row as the main balance. When response.value.balance is null, nothing is bound and
     * visibility is left as inflated. Slot 1 shows the expiry date, slot 2 the tariff, and slots 3
     * and 4 are disabled so expansion never shows them.
     */
    public void initAsBalance(Response response, SimpleResponse tariff, int accountType) {

        currentBalanceType = BalanceType.BALANCE_TYPE_MAIN;

        if (response.value.balance != null) {
            baseInit();

            text.setText(getContext().getString(R.string.main_balance));
            // The balance string must parse as a double, and it is parsed again for the sign
            // check, so a malformed value throws NumberFormatException.
            value.setText(FormatHelper.point2Comma(FormatHelper.doubleToMoney(Double.parseDouble(response.value.balance), getContext()), getContext()));

            // A negative balance such as "-12.5" gets the fixed red color; any other value gets a
            // state-dependent color list.
            if (Double.parseDouble(response.value.balance) < 0) {
                value.setTextColor(getContext().getResources().getColor(R.color.red_text));
            } else {
                if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
                    value.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                } else {
                    value.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                }
            }

            setVisibility(VISIBLE);

            // The slot check boxes are INVISIBLE rather than GONE, so they keep their space; these
            // slots get no listeners and cannot be toggled.
            getInternalCheckBox(int1).setVisibility(INVISIBLE);
            getInternalLabel(int1).setText(getContext().getResources().getString(R.string.active_for));
            getInternalValue(int1).setText(response.value.exp_date);

            getInternalCheckBox(int2).setVisibility(INVISIBLE);
            if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
                getInternalLabel(int2).setText(getContext().getResources().getString(R.string.tariff_header_gsm));
            } else {
                getInternalLabel(int2).setText(getContext().getResources().getString(R.string.tariff_header_fttb));
            }

            getInternalValue(int2).setText(tariff.value);

            // Without an expiry date, slot 1 is disabled and hidden, so setExpanded skips it and
            // only the tariff slot appears.
            if (response.value.exp_date == null) {
                int1.setEnabled(false);
                int1.setVisibility(GONE);
            }

            int3.setEnabled(false);
            int4.setEnabled(false);
            int3.setVisibility(GONE);
            int4.setVisibility(GONE);
        }
    }

    /**
     * Shows the bonus balance under the money type, and a null BON_BALANCE leaves the row unbound.
     * The arrow is hidden, so the row never expands. The value string is passed to point2Comma
     * without being parsed.
     */
    public void initAsBonusFttb(Response response) {

        currentBalanceType = BalanceType.BALANCE_TYPE_MONEY;

        if (response.value.BON_BALANCE != null) {
            baseInit();

            expand.setVisibility(INVISIBLE);

            text.setText(getContext().getString(R.string.money_balance));
            value.setText(FormatHelper.point2Comma(response.value.BON_BALANCE, getContext()));

            setVisibility(VISIBLE);
        }
    }
    /**
     * Fills a bonus row of the given type from detail rows, each holding a label at index 0, a
     * numeric amount at index 1 and a date at index 2. Only the first four rows are used. The
     * header value is recomputed from the selected slots, so calculatedDouble only decides whether
     * the row has details.
     */
    public void initAsBonus(Double calculatedDouble, List<List<String>> details, int type) {

        currentBalanceType = type;

        baseInit();
        text.setText(getLabelByType());
        setVisibility(VISIBLE);

        // With no total or no details, the arrow is hidden and the header shows zero formatted for
        // this type; the slots keep their inflated state and get no listeners.
        if (calculatedDouble == null || details == null || details.size() == 0) {

            expand.setVisibility(INVISIBLE);
            value.setText(buildValueFromDouble(0.000));

        } else {

            for (int i = 0; i < 4; i++) {

                if (details != null && details.size() > i) {

                    getInternalLabel(getInternalAreaByCount(i)).setText(details.get(i).get(0));

                    // A zero amount is shown without a date; any other amount goes through
                    // wrapWithDate with the row's date.
                    if (Double.parseDouble(details.get(i).get(1)) == 0) {
                        getInternalValue(getInternalAreaByCount(i)).setText(FormatHelper.point2Comma(buildValueFromDouble(Double.parseDouble(details.get(i).get(1))), getContext()));
                    } else {
                        getInternalValue(getInternalAreaByCount(i)).setText(FormatHelper.wrapWithDate(buildValueFromDouble(Double.parseDouble(details.get(i).get(1))), details.get(i).get(2), getContext()));
                    }

                    // Each slot restores its own stored selection by position index, and its label
                    // and value are enabled to match it.
                    getInternalCheckBox(getInternalAreaByCount(i)).setSelected(PrefHelper.getIntCheck(getContext(), ((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, i));

                    getInternalLabel(getInternalAreaByCount(i)).setEnabled(PrefHelper.getIntCheck(getContext(), ((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, i));
                    getInternalValue(getInternalAreaByCount(i)).setEnabled(PrefHelper.getIntCheck(getContext(), ((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, i));

                    forRecalc[i] = Double.parseDouble(details.get(i).get(1));

                } else {
                    // Slots past the end of details are hidden and disabled, so a later expansion
                    // skips them, and they contribute 0 to the sum.
                    getInternalAreaByCount(i).setVisibility(GONE);
                    getInternalAreaByCount(i).setEnabled(false);

                    getInternalDivByCount(i).setVisibility(GONE);

                    forRecalc[i] = 0;
                }
            }

            // Listeners go only to slots that are still enabled. Each one flips its box, enables
            // its label and value to match, saves the selection under its slot index 0 to 3, and
            // recomputes the header from all selected slots.
            if (int1.isEnabled()) {
                getInternalCheckBox(int1).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setSelected(!view.isSelected());

                        getInternalLabel(int1).setEnabled(view.isSelected());
                        getInternalValue(int1).setEnabled(view.isSelected());

                        PrefHelper.setIntCheck(((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, 0, view.isSelected());

                        value.setText(FormatHelper.point2Comma(buildValueFromDouble(recalcBaseValue()), getContext()));
                    }
                });
            }

            if (int2.isEnabled()) {
                getInternalCheckBox(int2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setSelected(!view.isSelected());

                        getInternalLabel(int2).setEnabled(view.isSelected());
                        getInternalValue(int2).setEnabled(view.isSelected());

                        PrefHelper.setIntCheck(((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, 1, view.isSelected());

                        value.setText(FormatHelper.point2Comma(buildValueFromDouble(recalcBaseValue()), getContext()));
                    }
                });
            }

            if (int3.isEnabled()) {
                getInternalCheckBox(int3).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setSelected(!view.isSelected());

                        getInternalLabel(int3).setEnabled(view.isSelected());
                        getInternalValue(int3).setEnabled(view.isSelected());

                        PrefHelper.setIntCheck(((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, 2, view.isSelected());

                        value.setText(FormatHelper.point2Comma(buildValueFromDouble(recalcBaseValue()), getContext()));
                    }
                });
            }

            if (int4.isEnabled()) {
                getInternalCheckBox(int4).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setSelected(!view.isSelected());

                        getInternalLabel(int4).setEnabled(view.isSelected());
                        getInternalValue(int4).setEnabled(view.isSelected());

                        PrefHelper.setIntCheck(((GsmSettingsActivity) getContext()).getWidgetId(), currentBalanceType, 3, view.isSelected());

                        value.setText(FormatHelper.point2Comma(buildValueFromDouble(recalcBaseValue()), getContext()));
                    }
                });
            }

            // Sets the initial header value from the restored selections. For amounts 15.0, 220.0
            // and 30.0 with the first and third selected, it shows 45.0 formatted for the type.
            value.setText(FormatHelper.point2Comma(buildValueFromDouble(recalcBaseValue()), getContext()));

        }
    }

    // Sums the detail values whose internal check boxes are selected
    public Double recalcBaseValue() {
        // i pairs each stored amount with the slot at the same position. Hidden slots hold 0, so
        // they add nothing even if their box is selected.
        Double ret = Double.valueOf(0);
        int i = 0;
        for (Double td : forRecalc) {
            if (getInternalCheckBox(getInternalAreaByCount(i)).isSelected()) {
                ret += td;
            }
            i++;
        }
        return ret;
    }

    /**
     * Every slot reuses the same child ids, so the lookup is scoped to the given slot.
     */
    public TextView getInternalLabel(LinearLayout internal) {
        return internal.findViewById(R.id.label_int);
    }

    public TextView getInternalValue(LinearLayout internal) {
        return internal.findViewById(R.id.value_int);
    }

    public ImageButton getInternalCheckBox(LinearLayout internal) {
        return internal.findViewById(R.id.check_box_int);
    }

    /**
     * Maps positions 0 to 3 onto the four slots; any other value returns null.
     */
    public LinearLayout getInternalAreaByCount(int i) {
        switch (i) {
            case 0: return int1;
            case 1: return int2;
            case 2: return int3;
            case 3: return int4;
        }

        return null;
    }

    /**
     * Divider counterpart of getInternalAreaByCount, with the same 0 to 3 range and null
     * otherwise.
     */
    public View getInternalDivByCount(int i) {
        switch (i) {
            case 0: return div1;
            case 1: return div2;
            case 2: return div3;
            case 3: return div4;
        }

        return null;
    }

    /**
     * Header label for currentBalanceType; an unknown type yields an empty string.
     */
    public String getLabelByType() {
        switch (currentBalanceType) {
            case BalanceType.BALANCE_TYPE_MAIN: return getContext().getString(R.string.main_balance);
            case BalanceType.BALANCE_TYPE_MONEY: return getContext().getString(R.string.money_balance);
            case BalanceType.BALANCE_TYPE_TIME: return getContext().getString(R.string.time_balance);
            case BalanceType.BALANCE_TYPE_SMS: return getContext().getString(R.string.sms_balance);
            case BalanceType.BALANCE_TYPE_INET: return getContext().getString(R.string.inet_balance);
            default: return "";
        }
    }

    /**
     * Main and money amounts use the money format, while time, SMS and internet amounts use their
     * own formatters. Each result passes through point2Comma, and an unknown type yields an empty
     * string.
     */
    public String buildValueFromDouble(Double value) {
        switch (currentBalanceType) {
            case BalanceType.BALANCE_TYPE_MAIN: return FormatHelper.point2Comma(FormatHelper.doubleToMoney(value, getContext()), getContext());
            case BalanceType.BALANCE_TYPE_MONEY: return FormatHelper.point2Comma(FormatHelper.doubleToMoney(value, getContext()), getContext());
            case BalanceType.BALANCE_TYPE_TIME: return FormatHelper.point2Comma(FormatHelper.doubleToTime(value, getContext()),getContext());
            case BalanceType.BALANCE_TYPE_SMS: return FormatHelper.point2Comma(FormatHelper.doubleToSms(value, getContext()), getContext());
            case BalanceType.BALANCE_TYPE_INET: return FormatHelper.point2Comma(FormatHelper.doubleToInet(value, getContext()), getContext());
            default: return "";
        }
    }
}
