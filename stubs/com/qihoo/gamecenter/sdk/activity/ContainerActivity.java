/*
 * Stand-in for the sign-in and billing SDK's container activity (plain stand-in, no SDK screens);
 * written from this project's use. Intents only name this class; Matrix answers them itself.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
