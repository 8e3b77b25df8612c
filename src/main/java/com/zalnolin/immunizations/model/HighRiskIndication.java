/*
 * Parses a high-risk entry exactly as SpecialIndication does, adding nothing.
 */
package com.zalnolin.immunizations.model;

public class HighRiskIndication extends SpecialIndication {

    public HighRiskIndication (String jsonSource) {
        super(jsonSource);
    }

}
