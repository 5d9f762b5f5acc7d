/*
 * Exercises ManageGuiaResponse and ManageGuia on the app's database. getContract creates an empty
 * row when one is missing, and updateContract overwrites by (service, id). setResponse adds a new
 * row, but it rewrites an existing one only when the date given differs from the stored date. The
 * row count and existence checks confirm that no duplicate rows appear.
 */
package br.com.teldevio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import br.com.privemex.util.Utils;

/** The local response store: one row per (service, id), inserted once and then updated. */
@RunWith(RobolectricTestRunner.class)
public class ManageGuiaTest {

    @Test
    public void keepsOneRowPerServiceAndId() {
        Context context = RuntimeEnvironment.getApplication();
        // A missing row is created empty.
        assertEquals("", ManageGuiaResponse.getContract(context, "phone", 0).getResponse());

        // Both updates hit the row that getContract made for phone/0, so the later response and
        // date win. Id 7 gets its own row, which brings the count to 2.
        ManageGuiaResponse.updateContract(context, "[1]", "phone", "01/12/2026", 0);
        ManageGuiaResponse.updateContract(context, "[1,2]", "phone", "02/12/2026", 0);
        ManageGuiaResponse.updateContract(context, "other", "phone", "02/12/2026", 7);

        Contract contract = ManageGuia.select(context, "phone", 0);
        assertEquals("[1,2]", contract.getResponse());
        assertEquals("02/12/2026", contract.getDate());
        assertEquals("other", ManageGuia.select(context, "phone", 7).getResponse());
        assertEquals(2, ManageGuia.count(context));
        assertTrue(ManageGuia.exist(context));
    }

    @Test
    public void setResponseStoresANewRowAndRewritesOnlyOnAnotherDate() {
        Context context = RuntimeEnvironment.getApplication();
        // Utils.getOnlyDate gives today in the same string form the store keeps, so the first two
        // writes carry equal dates.
        String today = Utils.getOnlyDate(new Date());
        ManageGuiaResponse.setResponse(context, "[1]", "phone", today, 3);
        assertEquals("[1]", ManageGuia.select(context, "phone", 3).getResponse());
        // Same date as the stored row, so "[2]" is ignored and "[1]" stays.
        ManageGuiaResponse.setResponse(context, "[2]", "phone", today, 3);
        assertEquals("[1]", ManageGuia.select(context, "phone", 3).getResponse());
        // A different date makes setResponse rewrite the row to "[3]".
        ManageGuiaResponse.setResponse(context, "[3]", "phone", "01/01/2020", 3);
        assertEquals("[3]", ManageGuia.select(context, "phone", 3).getResponse());
    }
}
