// Stands in for com.mynameismidori.currencypicker's CurrencyPickerListener: told which currency was picked.
package com.mynameismidori.currencypicker;

public interface CurrencyPickerListener {
    void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID);
}
