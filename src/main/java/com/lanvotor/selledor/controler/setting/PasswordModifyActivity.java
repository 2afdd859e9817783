/*
 * Placeholder screen with no members beyond what Activity provides.
 */
package com.lanvotor.selledor.controler.setting;

import android.app.Activity;

public class PasswordModifyActivity extends Activity{

}
