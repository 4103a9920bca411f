/*
 * Connects a Flutter screen to a receipt printer and to the device's location services through one
 * method channel. A call named printReceipt is sent to one of five receipt builders, chosen by the
 * payload's receipt_type value. Each builder sits behind a wrapper that prints only when
 * printerStatus reports 0. A call named gpsCoordinates reads the last known network or GPS fix.
 * The printer, status and other service objects are fetched once in the constructor and shared by
 * every call. The location manager and last fix are kept in fields between calls. The channel
 * answers nothing until configureFlutterEngine has registered the handler.
 */
package com.example.zc9_app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;

import device.NetworkClient;
import device.Printer;
import device.PrinterStatus;
import device.ServiceFactory;
import device.Storage;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import logging.Logger;

import settings.DeviceSettings;

import connection.ConnectionManager;

import config.ConfigStore;

import style.FontStyle;
import style.FontType;
import style.ReceiptStyle;

import java.util.Base64;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {
    /**
     * Gates every receipt: printing starts only when getStatus() returns 0, and reset() is called
     * on it before each print.
     */
    PrinterStatus printerStatus;
    DeviceSettings deviceSettings;
    ConnectionManager connectionManager;
    ConfigStore configStore;
    Printer printer;
    Storage storage;
    NetworkClient networkClient;
    Logger logger;
    ServiceFactory serviceFactory;
    /**
     * Created and given its handler in configureFlutterEngine, and kept here so the channel stays
     * referenced for the activity's lifetime.
     */
    private MethodChannel methodChannel;
    /**
     * Assigned only inside getGpsCoordinates, which is why stopLocationUpdates checks it for null
     * before using it.
     */
    protected LocationManager locationManager;
    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    // flag set when a location provider is available
    boolean locationRequested = false;

    /**
     * Persists between calls of getGpsCoordinates. If an earlier call stored a fix, the GPS lookup
     * is skipped on later calls whenever the network lookup is not run or finds nothing.
     */
    Location lastLocation;
    /**
     * Latitude and longitude start at 0.0 and are overwritten only when a fix is found, so a call
     * with no fix returns the values left by the previous call, or 0.0 and 0.0.
     */
    double latitude; // latitude
    double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    /**
     * Fills every collaborator once, so all handlers below share the same instances.
     * ConnectionManager comes from its own getInstance instead of the factory.
     */
    public MainActivity() {
        serviceFactory = ServiceFactory.getInstance();
        printerStatus = serviceFactory.getPrinterStatus();
        deviceSettings = serviceFactory.getDeviceSettings();
        connectionManager = ConnectionManager.getInstance();
        configStore = serviceFactory.getConfigStore();
        printer = serviceFactory.getPrinter();
        storage = serviceFactory.getStorage();
        networkClient = serviceFactory.getNetworkClient();
        logger = serviceFactory.getLogger();
    }

    /**
     * Dispatches on the method name. For printReceipt, the string receipt_type picks the builder:
     * "box", "bureau", "ems" (parcel) or "real" (legal), and any other value prints a payment
     * receipt. A missing receipt_type key makes getString throw, and the error is rethrown
     * unchecked, so result is never answered. Unknown method names get notImplemented.
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("printReceipt")) {
            // The arguments are cast unchecked to a Map and wrapped in a JSONObject so the
            // builders can use the getString, get and optString lookups.
            JSONObject argumentsMap = new JSONObject((Map<String, Object>) call.arguments());
            try {
                if (argumentsMap.getString("receipt_type").equals("box")) {
                    // The int sent back to Dart is either the printer status that blocked printing
                    // or the code returned by the builder.
                    result.success(printBoxReceiptIfReady(argumentsMap));
                } else if (argumentsMap.getString("receipt_type").equals("bureau")) {
                    result.success(printBureauReceiptIfReady(argumentsMap));
                } else if (argumentsMap.getString("receipt_type").equals("ems")) {
                    result.success(printParcelReceiptIfReady(argumentsMap));
                } else if (argumentsMap.getString("receipt_type").equals("real")) {
                    result.success(printLegalReceiptIfReady(argumentsMap));
                } else {
                    result.success(printPaymentReceiptIfReady(argumentsMap));
                }
            } catch (JSONException e) {
                // Wrapping the checked JSONException lets it escape the lambda-registered handler,
                // which cannot declare it.
                throw new RuntimeException(e);
            }
        } else if (call.method.equals("gpsCoordinates")) {
            // Sends a two-element array with latitude first and longitude second.
            result.success(getGpsCoordinates());
        } else {
            result.notImplemented();
        }
    }

    /**
     * Prints only when getStatus() is 0. It then resets the status and sleeps one second on the
     * thread that delivered the channel call, so the reply to Dart waits at least that long. For
     * example, status 0 leads to a reset, a one second wait, and the builder's code being
     * returned. A status of 3 is returned unchanged with nothing printed. If the sleep is
     * interrupted, the status is read again after the reset and returned.
     */
    private int printPaymentReceiptIfReady(JSONObject payload) {
        if (printerStatus.getStatus() == 0) {
            printerStatus.reset();
            // wait 1 sec
            try {
                Thread.sleep(1000);
                return printPaymentReceipt(payload);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return printerStatus.getStatus();
    }

    /**
     * readStatus() is checked before anything reaches the paper. A value of -1403 is returned at
     * once. Any other value lets the receipt print, and that same pre-print value is returned, not
     * the result of finishPrint.
     */
    private int printPaymentReceipt(JSONObject payload) {
        int resultCode = printer.readStatus();
        if (resultCode == -1403) {
            return resultCode;
        }
        // The logo bitmap is decoded from resources on every call and printed centred before any
        // text.
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.logo_posta);
        ReceiptStyle style = new ReceiptStyle();
        printer.printImage(image, Layout.Alignment.ALIGN_CENTER);

        /* Styling Part */
        style.setAlignment(Layout.Alignment.ALIGN_CENTER);
        style.setFontStyle(FontStyle.BOLD);
        style.setFontSize(22);
        // The size, weight and alignment set just above are replaced here, so the printed text
        // uses size 24, bold and the default font type.
        try {
            style.setFontSize(24);
            style.setFontStyle(FontStyle.BOLD);
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            style.setFontType(FontType.DEFAULT);
            printer.printText("-----------------------------------------------", style);
            printer.feedPaper(2);
            // Alignment changes apply to every later printText call on this style object, so the
            // header is centred while the body that follows is left-aligned.
            style.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            printer.printText("ACME MAIL SERVICES", style);
            printer.printText("TEL: +000 00 000 0001", style);
            printer.printText("TIN: 000000000", style);
            printer.printText("VRN: null", style);
            printer.printText("SERIAL: 00XX000000", style);
            printer.printText("TAX OFFICE: Tax Office Large Taxpayer", style);
            printer.printText(" ", style);
            // The keys name, mobile, address, region, service, open_balance, paid_amount,
            // close_balance and control_number must all be present. A missing one throws after the
            // earlier lines have already been printed, and finishPrint is never reached.
            printer.printText("CUSTOMER NAME: " + payload.getString("name"), style);
            printer.printText("CUSTOMER MOBILE: " + payload.getString("mobile"), style);
            printer.printText("CUSTOMER ADDRESS: " + payload.getString("address"), style);
            printer.printText(" ", style);

            printer.printText("REGION:   " + payload.getString("region"), style);
            printer.printText("SERVICE: " + payload.getString("service"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("PAYMENT INFORMATION:  ", style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("OPENING BALANCE: " + payload.getString("open_balance"), style);
            printer.printText("PAID AMOUNT: " + payload.getString("paid_amount"), style);
            printer.printText("CLOSING BALANCE: " + payload.getString("close_balance"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText(" ", style);
            printer.printText("CONTROL NUMBER: " + payload.getString("control_number"), style);

            // The footer is switched back to centred, and the blank lines after it add space below
            // the last text.
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            printer.printText("Karibu Acme Tukuhudumie", style);
            printer.printText("***Acme >> Delivers better!***", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            // The code returned by finishPrint is not used here, because the method returns the
            // earlier readStatus value.
            printer.finishPrint();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return resultCode;
    }

    /**
     * Uses the same readiness gate as the payment receipt: status 0, then reset, a one second
     * wait, and the print. Any other status is returned unchanged.
     */
    private int printBoxReceiptIfReady(JSONObject payload) {
        if (printerStatus.getStatus() == 0) {
            printerStatus.reset();
            // wait 1 sec
            try {
                Thread.sleep(1000);
                return printBoxReceipt(payload);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return printerStatus.getStatus();
    }

    /**
     * Stops with -1403 when readStatus reports it. Otherwise this builder returns the code from
     * finishPrint, unlike the payment builder.
     */
    private int printBoxReceipt(JSONObject payload) {
        int resultCode = printer.readStatus();
        if (resultCode == -1403) {
            return resultCode;
        }
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.logo_posta);
        ReceiptStyle style = new ReceiptStyle();
        printer.printImage(image, Layout.Alignment.ALIGN_CENTER);

        /* Styling Part */
        style.setAlignment(Layout.Alignment.ALIGN_CENTER);
        style.setFontStyle(FontStyle.BOLD);
        style.setFontSize(22);
        try {
            // The header lines are printed centred and bold at size 22, as set just above.
            printer.printText(payload.getString("corporation_name"), style);
            printer.printText(payload.getString("branch"), style);
            // get accepts any JSON value type and concatenates its string form, so tin_no may be a
            // number as well as a string. A missing key still throws.
            printer.printText("TIN NO:   "  + payload.get("tin_no"), style);
            printer.printText("BOX RECEIPT", style);
            printer.printText("-----------------------------------------------------", style);
            printer.printText("Box Information", style);
            printer.printText("-----------------------------------------------------", style);

            style.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            style.setFontStyle(FontStyle.NORMAL);

            // The ReceiptStyle is one mutable object. Each setFontStyle or setAlignment call
            // changes every line printed after it, so the order of these calls decides which lines
            // are bold.
            printer.printText("CUSTOMER NAME:   " + payload.getString("customer_box_name"), style);

            // Check for the Tin and Vrn if it's empty
            if (!payload.getString("client_tin").isEmpty()) {
                printer.printText("TIN NUMBER:   " + payload.getString("client_tin"), style);
            }
            if (!payload.getString("client_vrn").isEmpty()) {
                printer.printText("VRN NUMBER:   " + payload.getString("client_vrn"), style);
            }
            printer.printText("IDENTIFY TYPE:   " + payload.getString("id_type"), style);
            printer.printText("IDENTIFY NO:   " + payload.getString("id_no"), style);
            printer.printText("P.O.BOX:   " + payload.getString("box_no"), style);
            printer.printText("REGION:   " + payload.getString("region"), style);
            printer.printText("BRANCH:   " + payload.getString("branch"), style);
            // The control number comes from the same control_number key that the payment receipt
            // uses.
            printer.printText("CONTROL NO:   " + payload.getString("control_number"), style);
            style.setFontStyle(FontStyle.BOLD);

            printer.printText("-----------------------------------------------------", style);
            printer.printText("Box Payment Information", style);
            printer.printText("-----------------------------------------------------", style);
            style.setFontStyle(FontStyle.NORMAL);

            // The paid amount is printed bold between two normal-weight balance lines, because the
            // weight is switched around each line.
            printer.printText("OPENING BALANCE:   " + payload.getString("opening_balance"), style);
            style.setFontStyle(FontStyle.BOLD);
            printer.printText("PAID AMOUNT:   " + payload.getString("paid_amount"), style);
            style.setFontStyle(FontStyle.NORMAL);
            printer.printText("CLOSING BALANCE:   " + payload.getString("closing_balance"), style);
            style.setFontStyle(FontStyle.BOLD);
            printer.printText("-----------------------------------------------------", style);
            style.setFontStyle(FontStyle.NORMAL);

            printer.printText("RECEIPT NO:   " + payload.getString("receiptno"), style);
            printer.printText("PAYMENT DATE:   " + payload.getString("transaction_date"), style);

            style.setFontStyle(FontStyle.NORMAL);
            printer.printText("-----------------------------------------------------", style);
            style.setFontStyle(FontStyle.NORMAL);

            printer.printText("PRINTED ON:   " + payload.getString("receipt_date"), style);
            // The key is read as "operater_name", so the Dart payload must use exactly that
            // spelling.
            printer.printText("OPERATOR NAME:   " + payload.getString("operater_name"), style);
            style.setFontStyle(FontStyle.BOLD);

            printer.printText("-----------------------------------------------------", style);
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            printer.printText("Asante kwa kutumia huduma zetu", style);
            printer.printText("*** Acme >> Delivers better ***", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            // The finishPrint code becomes this method's result and goes back to Dart through the
            // channel.
            return printer.finishPrint();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Uses the same readiness gate as the other receipts, here in front of the bureau builder.
     */
    private int printBureauReceiptIfReady(JSONObject payload) {
        if (printerStatus.getStatus() == 0) {
            printerStatus.reset();
            // wait 1 sec
            try {
                Thread.sleep(1000);
                return printBureauReceipt(payload);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return printerStatus.getStatus();
    }

    /**
     * Prints a foreign-exchange receipt. The fixed office header is followed by customer details,
     * one block per transaction, a purpose or source section chosen by the transaction type, and a
     * QR image. It returns -1403 early when readStatus reports it, and otherwise returns the code
     * from finishPrint.
     */
    private int printBureauReceipt(JSONObject payload) {
        int resultCode = printer.readStatus();
        if (resultCode == -1403) {
            return resultCode;
        }
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.logo_posta);
        ReceiptStyle style = new ReceiptStyle();
        printer.printImage(image, Layout.Alignment.ALIGN_CENTER);

        /* Styling Part */
        style.setAlignment(Layout.Alignment.ALIGN_CENTER);
        style.setFontStyle(FontStyle.BOLD);
        style.setFontSize(22);
        try {
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            style.setFontStyle(FontStyle.BOLD);
            style.setFontSize(22);
            // transtype is upper-cased for the title. The same key is read again later to choose
            // between source labels and purpose labels.
            printer.printText("RECEIPT FOR " + payload.getString("transtype").toUpperCase() + " OF FOREIGN EXCHANGE", style);
            printer.printText("ACME FOREX OFFICE", style);
            printer.printText("P.O.BOX 0000 SAMPLE CITY", style);
            printer.printText("STREET: MAIN", style);
            printer.printText("TEL: +000 00 000 0002", style);
            printer.printText("SAMPLE CITY", style);
            printer.printText("SAMPLE COUNTRY", style);
            printer.printText("-----------------------------------------------------", style);

            style.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            style.setFontStyle(FontStyle.NORMAL);

            printer.printText("Branch Name:   " + payload.getString("branch"), style);
            printer.printText("TIN:   " + payload.getString("tin_no"), style);
            printer.printText("BCL NO:   " + payload.getString("bcl_no"), style);
            printer.printText("CUSTOMER NAME:   " + payload.getString("name"), style);
            printer.printText("ID NO:   " + payload.getString("idnumber"), style);
            printer.printText("ID TYPE:   " + payload.getString("idtype"), style);
            printer.printText("ID TYPE OTHERS:   " + payload.getString("idtype_others"), style);
            printer.printText("COUNTRY/COMPANY:   " + payload.getString("country"), style);

            printer.printText("RECEIPT NUMBER:   " + payload.getString("receiptno"), style);
            printer.printText("ZNO:   Not Provided", style);
            printer.printText("Doc. No:   " + payload.getString("receiptno"), style);
            style.setFontStyle(FontStyle.BOLD);

            printer.printText("-----------------------------------------------------", style);
            printer.printText("TRANSACTION INFORMATION", style);
            printer.printText("-----------------------------------------------------", style);
            style.setFontStyle(FontStyle.NORMAL);

            // The array is looked up again on every pass. Each element is cast to JSONObject, so a
            // non-object element throws a ClassCastException, which is not caught here. Numbering
            // is 1-based: index 0 prints "TRANSACTION NO: 1".
            for (int i = 0; i < payload.getJSONArray("transactiondata").length(); i++) {
                JSONObject transaction = (JSONObject) payload.getJSONArray("transactiondata").get(i);

                style.setFontStyle(FontStyle.BOLD);
                printer.printText("TRANSACTION NO: " + (i + 1), style);
                printer.printText("-----------------------------------------------------", style);
                style.setFontStyle(FontStyle.NORMAL);

                // Each transaction object must hold currency, amount, rate and total keys.
                printer.printText("CURRENCY:   " + transaction.getString("currency"), style);
                printer.printText("AMOUNT:   " + transaction.getString("amount"), style);
                printer.printText("RATE:   " + transaction.getString("rate"), style);
                printer.printText("TOTAL:   " + transaction.getString("total"), style);
                style.setFontStyle(FontStyle.BOLD);

                printer.printText("-----------------------------------------------------", style);
                style.setFontStyle(FontStyle.NORMAL);
            }

            printer.printText("Grand Total:   " + payload.getString("grand_total"), style);

            // The comparison is made after upper-casing, so "buying" or "Buying" both select the
            // SOURCE labels. Any other value, for example "selling", selects the PURPOSE labels.
            // Both branches read the same purpose and purpose_others keys.
            if ("BUYING".equals(payload.getString("transtype").toUpperCase())) {
                printer.printText("SOURCE(S):   " + payload.getString("purpose"), style);
                printer.printText("SOURCE OTHER(S):   " + payload.getString("purpose_others"), style);
            } else {
                printer.printText("PURPOSE(S):   " + payload.getString("purpose"), style);
                printer.printText("PURPOSE OTHER(S):   " + payload.getString("purpose_others"), style);
            }

            printer.printText("INSTRUMENT(S):   " + payload.getString("region"), style);
            printer.printText("DATE:   " + payload.getString("transactiondate"), style);
            printer.printText("SERIAL NUMBER:   " + payload.getString("serial"), style);
            printer.printText("-----------------------------------------------------", style);

            style.setAlignment(Layout.Alignment.ALIGN_CENTER);

            /* PRINTING QR CODE */
            String base64Image = payload.getString("base64_qrcode");
            // Writes the QR payload to standard output as a data URI before it is decoded.
            System.out.println("data:image/png;base64," + base64Image);
            // The basic java.util.Base64 decoder accepts only the standard alphabet without line
            // breaks. Any other character makes it throw IllegalArgumentException, which is not
            // caught here.
            byte[] decodedByteArray = Base64.getDecoder().decode(base64Image);
            // decodeByteArray returns null when the bytes are not a supported image format, and
            // the scaling call on the next line would then throw.
            Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
            // The QR image is resized to 200 by 200 pixels. Filtering is switched off so the
            // module edges stay sharp instead of being blended.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedImage, 200, 200, false);
            printer.printImage(scaledBitmap, Layout.Alignment.ALIGN_CENTER);

            printer.printText("Asante kwa kutumia huduma zetu", style);
            printer.printText("*** Acme >> Deliver's Better ***", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            return printer.finishPrint();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }
    /**
     * Uses the same readiness gate as the other receipts, for the parcel cash memo that
     * receipt_type "ems" selects.
     */
    private int printParcelReceiptIfReady(JSONObject payload) {
        if (printerStatus.getStatus() == 0) {
            printerStatus.reset();
            // wait 1 sec
            try {
                Thread.sleep(1000);
                return printParcelReceipt(payload);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return printerStatus.getStatus();
    }

    /**
     * Builds the parcel cash memo in two stages. A missing key in the header throws. A missing key
     * in the body only stops the printing.
     */
    private int printParcelReceipt(JSONObject payload) {
        int resultCode = printer.readStatus();
        if (resultCode == -1403) {
            return resultCode;
        }
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.logo_posta);
        ReceiptStyle style = new ReceiptStyle();
        printer.printImage(image, Layout.Alignment.ALIGN_CENTER);

        /* Styling Part */
        style.setAlignment(Layout.Alignment.ALIGN_CENTER);
        style.setFontStyle(FontStyle.BOLD);
        style.setFontSize(22);
        String branchName;
        try {
            style.setFontSize(24);
            style.setFontStyle(FontStyle.BOLD);
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            style.setFontType(FontType.DEFAULT);
            printer.printText("-----------------------------------------------", style);
            printer.printText("ACME MAIL SERVICES", style);
            // The branch line uses s_district. When that value is the text "null", r_branch is
            // used instead, and if r_branch is absent the text "null" is printed. For example,
            // s_district "null" with r_branch "Central" prints "Central".
            branchName = payload.getString("s_district");
            if (payload.getString("s_district").equals("null")) {
                try {
                    branchName = payload.getString("r_branch");
                } catch (JSONException e) {
                    // keep the district value
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // This line is outside the try block, which is allowed because the try either assigns
        // branchName or throws.
        printer.printText(branchName, style);
        printer.printText("CASH MEMO", style);
        printer.feedPaper(2);
        printer.printText("-----------------------------------------------", style);

        style.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        // A JSONException in this block skips every later line, including finishPrint, while the
        // lines already sent stay printed. The method then still returns the pre-print readStatus
        // code.
        try {
            printer.printText("Destination: " + payload.getString("r_branch"), style);
            // The weight is printed as sent, with "gms" appended directly. For example, weight
            // "250" prints "Item Weight: 250gms".
            printer.printText("Item Weight: " + payload.getString("weight") + "gms", style);
            printer.printText("Item: " + payload.getString("type"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("Amount Payable        " + payload.getString("amount"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("Control Number: " + payload.getString("control_number"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("Barcode:  " + payload.getString("barcode"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("Sender: " + payload.getString("s_name"), style);
            printer.printText("Address: " + payload.getString("s_address"), style);
            printer.printText("Phone: " + payload.getString("s_phone"), style);
            printer.printText(" ", style);

            printer.printText("Addresee: " + payload.getString("r_name"), style);
            printer.printText("Address: " + payload.getString("r_address"), style);
            printer.printText("Phone: " + payload.getString("r_phone"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("TIN: 00-000000", style);
            // particulars is optional and is checked with has, so its absence does not end the
            // receipt.
            if (payload.has("particulars")) {
                printer.printText("PARTICULARS:  " + payload.getString("particulars"), style);
                printer.printText(" ", style);
            }

            printer.printText("Date: " + payload.getString("date"), style);
            printer.printText("Operator: " + payload.getString("operator"), style);
            printer.printText("-----------------------------------------------", style);
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            printer.printText("Karibu Acme Tukuhudumie", style);
            printer.printText("***Acme >> Delivers better!***", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.finishPrint();
        } catch (JSONException e) {
            // missing fields after the header stop the receipt silently
        }
        // Returns the readStatus value read before printing, so Dart cannot tell from this code
        // whether the body printed completely.
        return resultCode;
    }

    /**
     * Uses the same readiness gate as the other receipts, for receipt_type "real".
     */
    private int printLegalReceiptIfReady(JSONObject payload) {
        if (printerStatus.getStatus() == 0) {
            printerStatus.reset();
            // wait 1 sec
            try {
                Thread.sleep(1000);
                return printLegalReceipt(payload);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return printerStatus.getStatus();
    }

    /**
     * Prints a legal receipt framed by start and end markers. Most fields are read with get, so
     * values of any JSON type print in their string form. A missing key still throws, and the
     * error is rethrown unchecked.
     */
    private int printLegalReceipt(JSONObject payload) {
        int resultCode = printer.readStatus();
        if (resultCode == -1403) {
            return resultCode;
        }
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.logo_posta);
        ReceiptStyle style = new ReceiptStyle();
        printer.printImage(image, Layout.Alignment.ALIGN_CENTER);

        /* Styling Part */
        style.setAlignment(Layout.Alignment.ALIGN_CENTER);
        style.setFontStyle(FontStyle.BOLD);
        style.setFontSize(22);
        try {
            style.setFontSize(24);
            style.setFontStyle(FontStyle.BOLD);
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            style.setFontType(FontType.DEFAULT);
            printer.printText("***START OF LEGAL RECEIPT***", style);
            printer.printText("-----------------------------------------------", style);
            printer.feedPaper(2);
            style.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            printer.printText("ACME MAIL SERVICES", style);
            printer.printText("TEL: +000 00 000 0001", style);
            printer.printText("TIN: 000000000", style);
            printer.printText("VRN: null", style);
            printer.printText("SERIAL: 00XX000000", style);
            printer.printText("TAX OFFICE: Tax Office Large Taxpayer", style);
            printer.printText(" ", style);
            printer.printText("CUSTOMER NAME:   "  + payload.get("name"), style);
            printer.printText("CUSTOMER MOBILE:   " + payload.get("mobile"), style);
            printer.printText("CONTRACT NUMBER:  "  + payload.get("contract_no"), style);
            printer.printText("TIN NUMBER:  "  + payload.get("tin"), style);
            printer.printText("VRN NUMBER:  " + payload.get("vrn"), style);
            printer.printText("PROPERTY TYPE: " + payload.get("property_type"), style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("PAYMENT INFORMATION:  ", style);
            printer.printText("-----------------------------------------------", style);
            printer.printText("OPEN BALANCE: " + payload.get("open_balance"), style);
            printer.printText("PAID AMOUNT: " + payload.get("paid_amount"), style);
            printer.printText("CLOSING BALANCE: " + payload.get("close_balance"), style);
            printer.printText("-----------------------------------------------", style);
            // optString with a null fallback returns null when the key is absent, so the
            // verification block is skipped without throwing. When the key is present, its value
            // is printed on its own line.
            if (payload.optString("verification", null) != null) {
                printer.printText("RECEIPT VERFICATION CODE", style);
                printer.printText(payload.getString("verification"), style);
            }
            printer.printText("CONTROL BALANCE: " + payload.get("control_number"), style);
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
            printer.printText("*** END OF LEGAL RECEIPT ***", style);
            printer.printText("Karibu Acme Tukuhudumie", style);
            printer.printText("***Acme >> Delivers better!***", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            printer.printText(" ", style);
            // The method's returned code comes from this first finishPrint call. The result of the
            // call on the next line is not kept.
            resultCode = printer.finishPrint();
            printer.finishPrint();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return resultCode;
    }


    /**
     * The channel name must match the string used on the Dart side. Until this runs, calls from
     * Dart have no handler here.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "zc9_app.com/channel");
        // The method reference sends every incoming call on this channel through handleMethodCall.
        methodChannel.setMethodCallHandler(this::handleMethodCall);
    }

    /**
     * Builds a two-element array with latitude first and longitude second. The network provider is
     * tried first, and GPS only if no fix is held afterwards. Each provider is asked for updates
     * and its last known location is read at once; updates are removed before the method returns.
     * Any exception, such as a SecurityException when location permission is missing, is printed.
     * The values held in the fields are still returned.
     */
    public double[] getGpsCoordinates() {
        double coordinates[] = new double[2];

        try {
            // The manager is fetched from the application context on every call and stored in the
            // field, so stopLocationUpdates can reach it.
            locationManager = (LocationManager) getApplicationContext()
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (gpsEnabled == true || networkEnabled == true) {
                    this.locationRequested = true;
                    if(networkEnabled) {
                        // Updates are requested every minute or every 10 meters. The listener
                        // ignores them, and the value used is the provider's last known location
                        // read straight after.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                locationListener);
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }

                    // GPS is consulted only when network is disabled or gave no fix. Because
                    // lastLocation is a field, a fix kept from an earlier call also skips this
                    // branch.
                    if (gpsEnabled && lastLocation == null) {

                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                locationListener);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                System.out.println("latitude");
                                System.out.println(latitude);
                            }
                        }
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These are the field values, not only this call's result. With no fix, they hold the
        // previous call's values or 0.0.
        coordinates[0] = latitude;
        coordinates[1] = longitude;

        // Stop GPS updates
        stopLocationUpdates();

        return coordinates;
    }

    /**
     * Removes the shared listener from the manager. The null check covers the case where
     * getGpsCoordinates has never run.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Both callbacks are empty, so delivered updates are discarded. The one shared instance is
     * needed because removeUpdates can only cancel updates that were registered with that same
     * listener.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };
}
