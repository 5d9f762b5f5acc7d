/*
 * Runs the steps of an order for the store held by the application's AppController, and shows one
 * step fragment chosen by the "service" extra. The step fragments and this activity share static
 * state through the static accessors: the chosen option index, the quantity, the back-button flag
 * and the per-item checkbox flags. Because these fields are static, the quantity and option keep
 * their values across instances until resetQuantity or resetOption is called.
 */
package br.com.teldevio.activity.store;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.delivery.fragment.Adicional;
import br.com.teldevio.activity.store.delivery.fragment.Cart;
import br.com.teldevio.activity.store.delivery.fragment.Checkout;
import br.com.teldevio.activity.store.delivery.fragment.Complemento;
import br.com.teldevio.activity.store.delivery.fragment.DeliveryTax;
import br.com.teldevio.activity.store.delivery.fragment.Options;
import br.com.teldevio.activity.store.delivery.fragment.Payment;
import br.com.teldevio.activity.store.delivery.fragment.Quantity;
import br.com.teldevio.activity.store.delivery.fragment.Size;
import br.com.privemex.util.session.AppController;

public class DeliveryActivity extends AppCompatActivity {
    private AppController controller;
    /**
     * Holds the id of the store's announcement at the time this screen was created; it stays 0
     * when no store or announcement existed then.
     */
    long announce=0;
    static boolean backbutton;
    /**
     * -1 marks that no option is chosen and quantity starts at 1; resetOption and resetQuantity
     * restore these starting values.
     */
    static int lastindex=-1; static int quantity=1; public static boolean[] checkedlist; public static boolean getBackbutton() { return backbutton;}
    public void setBackbutton(boolean backbuttons) { backbutton = backbuttons; } public static int getOption() { return lastindex; }
    public void setOption(int last) { lastindex = last; } public static int getQuantity() { return quantity;}
    public void setQuantity(int quant) { quantity = quant; } public static void resetOption() { lastindex = -1; }
    public static void resetQuantity() { quantity = 1; }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from the Cart step closes the whole activity. Other steps use the default handling,
        // which pops a fragment back stack entry if one exists and otherwise finishes as well.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (currentFragment instanceof Cart) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The checks run in this order so that each getter is called only after the previous one
        // returned non-null.
        if (controller.getStore()==null) {
            finish();
        } else if (controller.getStore().getAnuncio() == null) {
            finish();
        } else if (announce!=controller.getStore().getAnuncio().getId()) {
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secundary);
        controller = (AppController) getApplicationContext();
        // This flag is cleared on each creation, while quantity and option keep their previous
        // values.
        backbutton=false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (controller.getStore()!=null) {
            if (controller.getStore().getAnuncio() != null) {
                announce=controller.getStore().getAnuncio().getId();
            }
        }
        // Holds one flag per additional item of the current menu and is cleared on each new
        // screen; a recreated one keeps the flags of the step it restores. Without a menu the
        // array is empty, and any index throws.
        if (savedInstanceState == null)
            checkedlist = new boolean[controller.getMenu() != null ? controller.getMenu().getAdicionallist().size() : 0];
        String servicelabel = getIntent().getStringExtra("service");
        if (servicelabel!=null && savedInstanceState == null) {
            Fragment fragment;
            // An unknown label falls back to Cart, and a null label adds no fragment. A recreated
            // screen keeps the step fragment the system restores.
            if (servicelabel.equals("subcategory")) { fragment = new Size(); }
            else if (servicelabel.equals("opcoes")) { fragment = new Options(); }
            else if (servicelabel.equals("aditional")) { fragment = new Adicional(); }
            else if (servicelabel.equals("quantity")) { fragment = new Quantity();}
            else if (servicelabel.equals("resume")) { fragment = new Cart();}
            else if (servicelabel.equals("tax")) { fragment = new DeliveryTax(); }
            else if (servicelabel.equals("checkout")) { fragment = new Checkout(); }
            else if (servicelabel.equals("payment")) { fragment = new Payment(); }
            else if (servicelabel.equals("complemento")) { fragment = new Complemento();
                // Only the complemento step receives an argument: the intent's "id" extra, which
                // is null when absent.
                Bundle args = new Bundle();
                args.putString("id", getIntent().getStringExtra("id"));
                fragment.setArguments(args);
            }
            else { fragment = new Cart(); }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu; the up arrow is still handled in
        // onOptionsItemSelected.
        return true;
    }
    /**
     * Toggles the flag for the row whose parent RelativeLayout carries an Integer tag as its
     * index. The tag must be set and lie within checkedlist's length, or the cast or the array
     * index throws.
     */
    public static void onCheckboxClicked(View view){
        RelativeLayout relativeLayout = (RelativeLayout) view.getParent();
        int tag = (int) relativeLayout.getTag();
        checkedlist[tag] = !checkedlist[tag];
    }
    public static  boolean getCheckboxState(int position){
        return checkedlist[position];
    }
    /**
     * Click handler that updates the shared quantity and the R.id.quantity text found in the
     * activity's view tree. It sets no upper limit.
     */
    public void increaseInteger(View view) {
        quantity = quantity + 1;
        TextView display=findViewById(R.id.quantity);
        display.setText(String.valueOf(quantity));
    }
    public void decreaseInteger(View view) {
        // Keeps quantity at 1 or more, so a press at 1 changes nothing.
        if(quantity>1){
            quantity = quantity - 1;
            TextView display=findViewById(R.id.quantity);
            display.setText(String.valueOf(quantity));
        }
    }
}
