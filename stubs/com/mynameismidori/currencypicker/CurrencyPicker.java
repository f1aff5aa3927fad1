// Stands in for com.mynameismidori.currencypicker's CurrencyPicker: a dialog listing the platform's currencies by name.
package com.mynameismidori.currencypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Lists the platform's currencies, sorted by display name, in a plain list with no search box,
 * unlike the library's picker, which filters as you type.
 */
public class CurrencyPicker extends DialogFragment {

    private CurrencyPickerListener listener;

    public static CurrencyPicker newInstance(String dialogTitle) {
        CurrencyPicker picker = new CurrencyPicker();
        Bundle arguments = new Bundle();
        arguments.putString("title", dialogTitle);
        picker.setArguments(arguments);
        return picker;
    }

    public void setListener(CurrencyPickerListener listener) {
        this.listener = listener;
    }

    /** No flags here: the listener gets 0 as the flag drawable. */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
        Collections.sort(currencies, (a, b) -> a.getDisplayName().compareTo(b.getDisplayName()));
        String[] names = new String[currencies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = currencies.get(i).getDisplayName() + " (" + currencies.get(i).getCurrencyCode() + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(names, (dialog, which) -> {
                    Currency currency = currencies.get(which);
                    if (listener != null) {
                        listener.onSelectCurrency(currency.getDisplayName(), currency.getCurrencyCode(), currency.getSymbol(), 0);
                    }
                })
                .create();
    }
}
