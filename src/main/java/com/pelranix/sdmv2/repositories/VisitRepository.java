/*
 * Turns local visits into JSON for upload, applies the server's reply, and deletes a visit after
 * confirmation. Every method builds a fresh VisitModel from the shared activity and device
 * setting, so Repository's _Activity must hold a live activity before any call. Sending and
 * SendingSynchronized share getVisitJson for header fields and getVisitDetail for the nested
 * detail text. getResponse then hands the reply's visits array to the model.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.controllers.VisitDetailController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.VisitList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for visits: delete from the list, and build and read the sync payloads. Uses the
 * shared _Activity and _DeviceSetting of Repository.
 */
public class VisitRepository extends Repository {

    /**
     * Asks first, then deletes the visit and reopens the visit list.
     */
    public static void removeVisit(VisitController visit) {
        // The deletion runs only inside the yes callback; answering no leaves the visit untouched.
        CreateDialog.YesNo(_Activity.get(), _Activity.get().getString(R.string.app_name_large),
                "¿Desea eliminar la visita No. " + visit.getVisitID() + " del cliente " + visit.getVisitCustomerCode() + " - " + visit.getVisitCustomerName() + "?",
                () -> {
                    VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
                    // A zero row count shows nothing and keeps the current screen. Only a positive
                    // count shows the success toast and reopens the list.
                    if (visitModel.deleteVisit(visit) > 0) {
                        FancyToast.makeText(_Activity.get(), "Visita No. " + visit.getVisitID() + " eliminada de manera satisfactoria.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        new ADGCloseAndStartActivity(_Activity.get(), false, VisitList.class, R.string.app_name_large);
                    }
                });
    }

    /**
     * Payload of the unsent visits (status 0), each with its details and the send date.
     */
    public static JSONArray Sending() {
        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        // Details come from each visit object through getVisitDetails, whereas SendingSynchronized
        // queries them from the model by visit ID.
        ArrayList<VisitController> visits = visitModel.getAllToSend();
        JSONArray jsonArray = new JSONArray();

        // A JSONException stops the loop and shows the message. The visits completed before it
        // stay in the array, which is still returned.
        try {
            for (VisitController visit : visits) {
                JSONObject jsonObject = getVisitJson(visit);
                // Only this payload gets the send timestamp; the resend payload has no date-sent
                // key.
                jsonObject.put(CommonModel.getKeyDateSent(), DateTime.getDateTime24());
                // visit_detail holds a JSON string rather than a nested array, so the receiver
                // must parse it a second time.
                jsonObject.put("visit_detail", getVisitDetail(visit, visit.getVisitDetails()));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            visitModel.showingErrorMessage(e.getMessage());
        }

        return jsonArray;
    }

    /**
     * Payload of the visits already sent (status 1), for a resend.
     */
    public static JSONArray SendingSynchronized() {
        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        // Passing 1 selects the already synchronized visits instead of the unsent ones.
        ArrayList<VisitController> visits = visitModel.getAllToSend(1);
        JSONArray jsonArray = new JSONArray();

        try {
            for (VisitController visit : visits) {
                JSONObject jsonObject = getVisitJson(visit);
                jsonObject.put("visit_detail", getVisitDetail(visit, visitModel.getDetails(visit.getVisitID())));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            visitModel.showingErrorMessage(e.getMessage());
        }

        return jsonArray;
    }

    /**
     * Builds the header object used by both payloads, with every key name taken from CommonModel
     * and VisitModel getters.
     */
    private static JSONObject getVisitJson(VisitController visit) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CommonModel.getKeyCompanyId(), visit.getVisitCompanyID());
        jsonObject.put(VisitModel.getKeyVisitId(), visit.getVisitID());
        jsonObject.put(CommonModel.getKeyCustomerCode(), visit.getVisitCustomerCode());
        jsonObject.put(CommonModel.getKeySellerCode(), visit.getVisitSellerCode());
        jsonObject.put(CommonModel.getKeyVisitTypeId(), visit.getVisitTypeID());
        jsonObject.put(VisitModel.getKeyVisitNote(), visit.getVisitNote());
        jsonObject.put(VisitModel.getKeyVisitDate(), visit.getVisitDate());
        jsonObject.put(CommonModel.getKeyStatus(), visit.getVisitStatus());
        jsonObject.put(VisitModel.getKeyVisitIdReference(), visit.getVisitIDReference());
        jsonObject.put(VisitModel.getKeyLatitude(), visit.getLatitude());
        jsonObject.put(VisitModel.getKeyLongitude(), visit.getLongitude());
        return jsonObject;
    }

    /**
     * The details as JSON text {"detail":[…]}, the same wrapping the order payload uses.
     */
    private static String getVisitDetail(VisitController visit, ArrayList<VisitDetailController> details) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list yields {"detail":[]} rather than an error.
        if (details != null) {
            for (VisitDetailController detail : details) {
                JSONObject jsonObject = new JSONObject();
                // Each detail row carries the company ID of its parent visit, not a value from the
                // detail itself.
                jsonObject.put(CommonModel.getKeyCompanyId(), visit.getVisitCompanyID());
                jsonObject.put(VisitModel.getKeyVisitDetailId(), detail.getVisit_detail_id());
                jsonObject.put(VisitModel.getKeyVisitId(), detail.getVisit_id());
                jsonObject.put(VisitModel.getKeyModuleCode(), detail.getModule_code());
                jsonObject.put(VisitModel.getKeyTransactionId(), detail.getTransaction_id());
                jsonObject.put(VisitModel.getKeyTransactionName(), detail.getTransaction_name());
                jsonObject.put(VisitModel.getKeyStartDate(), detail.getStart_date());
                jsonObject.put(VisitModel.getKeyEndDate(), detail.getEnd_date());
                jsonArray.put(jsonObject);
            }
        }
        return new JSONObject().put("detail", jsonArray).toString();
    }

    /**
     * Expects an object with a "visits" array of {company_id, visit_id, visit_id_reference}. Any
     * exception shows an error and returns 0.
     */
    public static long getResponse(String _response) {
        long _return = 0;

        try {
            // Malformed text or a missing visits key throws here and lands in the catch, leaving
            // the return at 0.
            JSONObject response = new JSONObject(_response);
            VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);

            // The method returns whatever markVisitsAsSynchronized reports for this array.
            _return = visitModel.markVisitsAsSynchronized(response.getJSONArray("visits"));
        } catch (Exception e) {
            CreateDialog.MessageError(_Activity.get(), _Activity.get().getString(R.string.app_name_large), e.getMessage());
        }

        return _return;
    }

    /**
     * Delegates to VisitModel.unsynchronized on a fresh model; verifyOrdersSynchronized does the
     * same with Synchronized.
     */
    public static boolean verifyOrdersUnsynchronized() {
        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        return visitModel.unsynchronized();
    }

    public static boolean verifyOrdersSynchronized() {
        VisitModel visitModel = new VisitModel(_Activity.get(), _DeviceSetting);
        return visitModel.Synchronized();
    }
}
