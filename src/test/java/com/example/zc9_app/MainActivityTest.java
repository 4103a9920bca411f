/*
 * Each test builds MainActivity under Robolectric, sends one call through Start.send on its
 * engine's messenger, and checks two things: the answer text that Start.Answer records and the
 * lines the stub Printer put on paper. Before each test, ServiceFactory.reset drops the shared
 * factory, so the activity and the printer read here start from a fresh terminal: status 0, paper
 * in, nothing printed. Argument maps come from examples/NAME.json, resolved against the working
 * directory. The first group of tests checks whole jobs; the second checks the rules for status,
 * paper-out and optional or missing keys.
 */
package com.example.zc9_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import device.Printer;
import device.ServiceFactory;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** Each call goes to MainActivity as the app joins it: launched by Android, sent on its channel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each name is both an example file and a job that the not-ready and paper-out tests loop
     * over, so every receipt kind is held to the same rule.
     */
    private static final String[] RECEIPTS = {"box", "bureau", "ems", "real", "payment"};

    private MainActivity activity;
    private Printer printer;

    @Before
    public void launch() {
        // Without this, the static factory instance could carry paper lines, a status or the
        // paper-out flag over from an earlier test.
        ServiceFactory.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken after setup from the same factory instance, so this printer is the one the
        // activity's jobs reach.
        printer = ServiceFactory.getInstance().getPrinter();
    }

    private static Map<String, Object> example(String name) throws Exception {
        // The result is a LinkedHashMap, so tests can put, null out or remove keys before sending;
        // JSON null values arrive as Java null.
        return Start.readArguments("examples/" + name + ".json");
    }

    private String call(String method, Object arguments) {
        // The text is "no answer" if the handler never replied, "not implemented" for an unknown
        // method, and otherwise the success value as a string, so a status of 0 reads "0".
        return Start.send(activity, method, arguments).toString();
    }

    private List<String> paper() {
        // This is the printer's own live list; a line appears here only after finishPrint has
        // moved the job onto paper.
        return printer.getPaper();
    }

    // The jobs

    @Test
    public void boxReceipt() throws Exception {
        assertEquals("0", call("printReceipt", example("box")));
        // An image line reads as alignment, then "image", then width x height, and here it comes
        // before any text.
        assertEquals("ALIGN_CENTER | image 96x48", paper().get(0));
        // A text line reads as alignment, size, weight and face from ReceiptStyle.toString, then "
        // | " and the text.
        assertTrue(paper().contains("ALIGN_CENTER 22 BOLD DEFAULT | BOX RECEIPT"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 NORMAL DEFAULT | CUSTOMER NAME:   JANE DOE"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 BOLD DEFAULT | PAID AMOUNT:   60,000.00"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 NORMAL DEFAULT | TIN NUMBER:   123-456-789"));
        assertFalse(paper().stream().anyMatch(line -> line.contains("VRN NUMBER")));
    }

    @Test
    public void bureauReceipt() throws Exception {
        assertEquals("0", call("printReceipt", example("bureau")));
        assertTrue(paper().contains("ALIGN_CENTER 22 BOLD DEFAULT | RECEIPT FOR SELLING OF FOREIGN EXCHANGE"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 BOLD DEFAULT | TRANSACTION NO: 2"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 NORMAL DEFAULT | CURRENCY:   EUR"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 NORMAL DEFAULT | PURPOSE(S):   TRAVEL"));
        // The bureau job also prints a 200x200 image, centred.
        assertTrue(paper().contains("ALIGN_CENTER | image 200x200"));
    }

    @Test
    public void parcelReceipt() throws Exception {
        assertEquals("0", call("printReceipt", example("ems")));
        assertTrue(paper().contains("ALIGN_CENTER 24 BOLD DEFAULT | SAMPLE DISTRICT"));
        assertTrue(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | Item Weight: 750gms"));
        assertTrue(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | PARTICULARS:  BOOKS"));
        assertTrue(paper().contains("ALIGN_CENTER 24 BOLD DEFAULT | Karibu Acme Tukuhudumie"));
    }

    @Test
    public void legalReceipt() throws Exception {
        assertEquals("0", call("printReceipt", example("real")));
        assertTrue(paper().contains("ALIGN_CENTER 24 BOLD DEFAULT | ***START OF LEGAL RECEIPT***"));
        assertTrue(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | TIN NUMBER:  400500600"));
        assertTrue(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | VC-8F3A21"));
        assertTrue(paper().contains("ALIGN_CENTER 24 BOLD DEFAULT | *** END OF LEGAL RECEIPT ***"));
    }

    @Test
    public void paymentReceipt() throws Exception {
        assertEquals("0", call("printReceipt", example("payment")));
        assertTrue(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | CUSTOMER NAME: JANE DOE"));
        assertTrue(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | CONTROL NUMBER: 991100112233"));
    }

    @Test
    public void gpsPosition() {
        locationService().setLastKnownLocation(LocationManager.GPS_PROVIDER, Start.fix(-6.8, 39.28));
        // A double[] answer prints through Arrays.toString, so latitude -6.8 and longitude 39.28
        // read as "[-6.8, 39.28]".
        assertEquals("[-6.8, 39.28]", call("gpsCoordinates", null));
    }

    @Test
    public void otherMethodIsNotImplemented() {
        // The channel has a handler, so it is MainActivity's handler, not the messenger, that
        // answers notImplemented for a method it does not know.
        assertEquals("not implemented", call("openDrawer", null));
    }

    // The rules the jobs rest on

    @Test
    public void gpsTakesTheNetworkFixFirstAndAnswersZerosWithNone() {
        // With no fix from either provider, the answer is two zeros rather than an error.
        assertEquals("[0.0, 0.0]", call("gpsCoordinates", null));

        ShadowLocationManager locationService = locationService();
        // With the network provider enabled and both providers holding a fix, the network fix
        // (-3.37, 36.68) wins over GPS.
        locationService.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationService.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Start.fix(-3.37, 36.68));
        locationService.setLastKnownLocation(LocationManager.GPS_PROVIDER, Start.fix(-6.8, 39.28));
        assertEquals("[-3.37, 36.68]", call("gpsCoordinates", null));
    }

    @Test
    public void terminalNotReadyAnswersItsStatusAndPrintsNothing() throws Exception {
        // Any value other than 0 means the terminal is not ready; 3 is used here.
        ServiceFactory.getInstance().getPrinterStatus().setStatus(3);
        for (String receipt : RECEIPTS) {
            assertEquals(receipt, "3", call("printReceipt", example(receipt)));
        }
        assertTrue(paper().isEmpty());
    }

    @Test
    public void paperOutAnswersMinus1403AndPrintsNothing() throws Exception {
        printer.setPaperOut(true);
        for (String receipt : RECEIPTS) {
            // -1403 is Printer.PAPER_OUT, the value readStatus gives while the paper-out flag is
            // set.
            assertEquals(receipt, "-1403", call("printReceipt", example(receipt)));
        }
        // Nothing may wait in the job either: it would print once paper is back.
        printer.setPaperOut(false);
        printer.finishPrint();
        assertTrue(paper().isEmpty());
    }

    @Test
    public void boxLeavesOutAnEmptyTin() throws Exception {
        Map<String, Object> box = example("box");
        box.put("client_tin", "");
        box.put("client_vrn", "40-000001-A");
        assertEquals("0", call("printReceipt", box));
        assertFalse(paper().stream().anyMatch(line -> line.contains("TIN NUMBER")));
        assertTrue(paper().contains("ALIGN_NORMAL 22 NORMAL DEFAULT | VRN NUMBER:   40-000001-A"));
    }

    @Test
    public void parcelHeaderTakesTheDestinationWhenTheDistrictIsNullAndParticularsAreOptional() throws Exception {
        Map<String, Object> parcel = example("ems");
        // A null district is allowed; the header then shows the destination. Removing the key
        // instead throws, as missingReceiptTypeOrRequiredKeyThrows shows.
        parcel.put("s_district", null);
        parcel.remove("particulars");
        assertEquals("0", call("printReceipt", parcel));
        assertTrue(paper().contains("ALIGN_CENTER 24 BOLD DEFAULT | HARBOUR TOWN"));
        // The date line still prints when the district is null.
        assertTrue(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | Date: 2026-12-16 11:00"));
        assertFalse(paper().stream().anyMatch(line -> line.contains("PARTICULARS")));
    }

    @Test
    public void parcelMissingABodyKeyAnswersTheStatusAndPrintsNothing() throws Exception {
        Map<String, Object> parcel = example("ems");
        parcel.remove("r_phone");
        // A missing r_phone still answers 0, yet nothing reaches paper.
        assertEquals("0", call("printReceipt", parcel));
        assertTrue(paper().isEmpty());
    }

    @Test
    public void legalReceiptWithoutVerificationLeavesOutTheCode() throws Exception {
        Map<String, Object> legal = example("real");
        legal.remove("verification");
        assertEquals("0", call("printReceipt", legal));
        // Without a verification value the code line is left out, but the closing banner still
        // prints.
        assertFalse(paper().contains("ALIGN_NORMAL 24 BOLD DEFAULT | RECEIPT VERFICATION CODE"));
        assertTrue(paper().contains("ALIGN_CENTER 24 BOLD DEFAULT | *** END OF LEGAL RECEIPT ***"));
    }

    @Test
    public void bureauLabelsSourcesForBuyingInAnyCase() throws Exception {
        Map<String, Object> bureau = example("bureau");
        // "Buying" in mixed case still selects the buying header and the SOURCE labels in place of
        // PURPOSE.
        bureau.put("transtype", "Buying");
        assertEquals("0", call("printReceipt", bureau));
        assertTrue(paper().contains("ALIGN_CENTER 22 BOLD DEFAULT | RECEIPT FOR BUYING OF FOREIGN EXCHANGE"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 NORMAL DEFAULT | SOURCE(S):   TRAVEL"));
        assertTrue(paper().contains("ALIGN_NORMAL 22 NORMAL DEFAULT | SOURCE OTHER(S):   NONE"));
    }

    @Test
    public void missingReceiptTypeOrRequiredKeyThrows() throws Exception {
        Map<String, Object> untyped = example("box");
        untyped.remove("receipt_type");
        // The messenger runs the handler on the calling thread, so an exception it throws reaches
        // the test through send.
        assertThrows(RuntimeException.class, () -> call("printReceipt", untyped));

        Map<String, Object> parcel = example("ems");
        parcel.remove("s_district");
        assertThrows(RuntimeException.class, () -> call("printReceipt", parcel));
    }

    private ShadowLocationManager locationService() {
        // This is the shadow of the application's LocationManager, the same service that Start.run
        // sets a fix on.
        return shadowOf(activity.getApplicationContext().getSystemService(LocationManager.class));
    }
}
