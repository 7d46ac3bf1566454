package com.ibm.de.ish.app.allianz.activity;

import com.ibm.de.ish.app.activity.RegistrierungActivity3;

/**
 * Class specifies the class RegistrierungActivity3 to
 * include functionality for the Allianz app
 */
public class RegistrierungActivity3Allianz extends RegistrierungActivity3 {
}
