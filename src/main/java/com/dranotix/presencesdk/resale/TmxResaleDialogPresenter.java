/*
 * Shares one TmxResalePriceModel, created when the class loads, with every caller in the package.
 */
package com.dranotix.presencesdk.resale;

class TmxResaleDialogPresenter {
    private static final TmxResalePriceModel sResalePriceModel = new TmxResalePriceModel();

    static TmxResalePriceModel getResalePriceModel() {
        return sResalePriceModel;
    }
}
