package com.talrevio.radiorelax;

/**
 * The main screen of a single-radio configuration: the same screen as the multi-radio one.
 */
public class XSingleRadioMainActivity extends XMultiRadioMainActivity {
}
