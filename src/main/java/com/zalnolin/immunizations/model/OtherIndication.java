/*
 * Parses an other-indication entry exactly as SpecialIndication does, adding nothing.
 */
package com.zalnolin.immunizations.model;

public class OtherIndication extends SpecialIndication {

    public OtherIndication (String jsonSource) {
        super(jsonSource);
    }

}
