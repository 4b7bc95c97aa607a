package com.syteza.ngaridoctor.publicmodule.filing;

import com.syteza.ngaridoctor.publicmodule.permission.FilingType;

/**
 * Filing types the home screen checks before opening a business.
 */
public class FilingTypes {
    public static final int EXAMINATION = FilingType.EXAMINE;
}
