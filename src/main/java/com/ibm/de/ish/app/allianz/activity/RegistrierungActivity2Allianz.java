package com.ibm.de.ish.app.allianz.activity;

import com.ibm.de.ish.app.activity.RegistrierungActivity2;

/**
 * Class specifies the class RegistrierungActivity2 to
 * include functionality for the Allianz app
 */
public class RegistrierungActivity2Allianz extends RegistrierungActivity2 {
}
