/*
 * Shows the premium tiers for sale and drives the in-app billing flow for them. initBilling builds
 * the BillingProcessor on a background executor, and its onBillingInitialized callback starts
 * loadProducts. loadProducts builds one PremiumModel per tier from the resource arrays, merges in
 * the store price and ownership, and hands the list to the adapter on the UI thread. A buy tap
 * records selectedModel and starts a purchase. onProductPurchased and refreshPurchases then store
 * the new level through SettingManager and re-mark the buttons. Most billing failures show a toast
 * and send the user back to the main radio screen.
 */
package com.talrevio.radiorelax;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.talrevio.radiorelax.adapter.PremiumAdapter;
import com.talrevio.radiorelax.model.PremiumModel;
import com.talrevio.radiorelax.ypylibs.view.CircularProgressBar;
import com.talrevio.radiorelax.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.AppExecutors;
import unnamed.ApplicationUtils;
import unnamed.PremiumConstants;
import unnamed.SettingManager;

public class XRadioUpgradePremiumActivity extends XRadioFragmentActivity implements BillingProcessor.IBillingHandler {
   /**
    * Created on a disk I/O thread and released in onDestroy; each use checks for null because the
    * UI can act before creation finishes.
    */
   private BillingProcessor billingProcessor;
   private PremiumAdapter adapter;
   /**
    * Tier whose purchase is in progress; set by onBuyClicked and read by the purchase callbacks to
    * know which level to store.
    */
   private PremiumModel selectedModel;
   private ArrayList<PremiumModel> premiumModels;
   /**
    * Set in onDestroy so the UI task posted by loadProducts does not touch views after teardown.
    */
   private boolean destroyed;

   @BindView(R.id.progressBar_pre)
   CircularProgressBar mProgressBar;

   @BindView(R.id.list_info_purchase)
   YPYRecyclerView mRecyclerView;

   /**
    * Returns true only when the cached transaction reports PurchasedSuccessfully; missing details,
    * a null processor or any exception all yield false.
    */
   private boolean isPurchased(String productId) {
      try {
         if (billingProcessor != null) {
            TransactionDetails details = billingProcessor.getPurchaseTransactionDetails(productId);
            if (details != null && details.purchaseInfo != null && details.purchaseInfo.purchaseData != null) {
               return details.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Listing details carry the store's localized price text; null means the lookup failed or the
    * processor is not yet created.
    */
   private SkuDetails getSkuDetails(String productId) {
      try {
         if (billingProcessor != null) {
            return billingProcessor.getPurchaseListingDetails(productId);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Picks the single- or multi-radio main activity from the app config, and finishes this one so
    * that back does not return here.
    */
   private void goToMainScreen() {
      try {
         if (appConfig.isSingleRadio()) {
            startActivity(new Intent(this, XSingleRadioMainActivity.class));
            finish();
         } else {
            startActivity(new Intent(this, XMultiRadioMainActivity.class));
            finish();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * When the processor is ready it calls onBillingInitialized; if construction throws, the user
    * gets a toast and is sent to the main screen.
    */
   private void initBilling() {
      AppExecutors.getInstance().diskIO().execute(() -> {
         try {
            if (billingProcessor == null) {
               billingProcessor = new BillingProcessor(
                       this,
                       "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                       this
               );
            }
         } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showToast(R.string.info_billing_invalid));
            goToMainScreen();
         }
      });
   }

   /**
    * Callers run on executor threads after changing model states, but adapter notifications must
    * happen on the UI thread.
    */
   private void refreshAdapter() {
      runOnUiThread(() -> {
         try {
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
   }

   private void onBuyClicked(PremiumModel model) {
      try {
         int statusBtn = model.getStatusBtn();
         // Status 2 marks the current level and 3 a lower one, so only tiers above the stored
         // level can start a purchase.
         if (statusBtn == 3 || statusBtn == 2) {
            return;
         }

         if (!ApplicationUtils.isOnline(this)) {
            showNoInternetDialog();
            return;
         }

         if (billingProcessor != null) {
            selectedModel = model;
            // The listing lookup runs on the network executor, and the purchase starts only when
            // the store knows the product.
            AppExecutors.getInstance().networkIO().execute(() -> {
               SkuDetails skuDetails = billingProcessor.getPurchaseListingDetails(model.getProductId());

               if (skuDetails != null) {
                  billingProcessor.purchase(this, model.getProductId());
               } else {
                  runOnUiThread(() -> {
                     showToast(R.string.item_purchase_invalid);
                     goToMainScreen();
                  });
               }
            });
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void showNoInternetDialog() {
      // The positive button opens Wi-Fi settings; the null negative action just dismisses the
      // dialog.
      createAlertDialog(
              -1, R.string.title_warning,
              R.string.title_settings, R.string.title_cancel,
              getString(R.string.info_lose_internet), () -> {
                 try {
                    Intent myIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(myIntent);
                 } catch (Exception e) {
                    e.printStackTrace();
                 }
              }, null
      ).show();
   }

   /**
    * Runs on the disk executor after billing initialization. The four resource arrays and
    * PremiumConstants.PREMIUM_IDS and PREMIUM_VALUES are read by the same index, with the count
    * taken from the members array, so every one of them needs at least that many entries.
    */
   private void loadProducts() {
      try {
         Runnable runnable = () -> showToast(R.string.info_billing_invalid);

         // When billing is not ready, the stored purchased id is reset to 0 so that no premium
         // level persists.
         if (billingProcessor == null || !billingProcessor.isInitialized()) {
            SettingManager.setPurchasedId(this, 0);
            runOnUiThread(runnable);
            goToMainScreen();
            return;
         }

         String[] members = getResources().getStringArray(R.array.array_members);
         String[] productIds = getResources().getStringArray(R.array.array_product_ids);
         String[] prices = getResources().getStringArray(R.array.array_prices);
         String[] dateTimes = getResources().getStringArray(R.array.array_date_times);

         // Owned purchases are reloaded before the loop so that isPurchased sees current
         // ownership.
         if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
            int count = members.length;
            int currentId = SettingManager.getMemberLevel(this);
            premiumModels = new ArrayList<>();
            int purchasedId = 0;

            for (int index = 0; index < count; index++) {
               SkuDetails skuDetails = getSkuDetails(productIds[index]);

               PremiumModel model = new PremiumModel(PremiumConstants.PREMIUM_IDS[index], members[index], productIds[index], PremiumConstants.PREMIUM_VALUES[index]);
               model.setInfo1(String.format(getString(R.string.format_buy_pro1), dateTimes[index]));

               // The resource price is used unless the store supplies non-empty localized text.
               String price = prices[index];

               if (skuDetails != null) {
                  if (!TextUtils.isEmpty(skuDetails.priceText)) {
                     price = skuDetails.priceText;
                  }

                  if (isPurchased(productIds[index])) {
                     // When several tiers are owned, purchasedId ends as the id of the last one in
                     // array order; it stays 0 when none is owned.
                     purchasedId = PremiumConstants.PREMIUM_IDS[index];
                     model.setLabelBtnBuy("");
                     model.setStatusBtn(2);
                  }
               }

               model.setPrice(price);
               model.setDuration(dateTimes[index]);

               // Runs after the ownership marking and can override it. For example, an owned tier
               // with id 2 and a stored level of 3 becomes status 3.
               updateButtonState(model, currentId);
               premiumModels.add(model);
            }

            // Persists the ownership reported by the store, while the button states follow the
            // member level read before the loop.
            SettingManager.setPurchasedId(this, purchasedId);

            runOnUiThread(() -> {
               try {
                  // The activity may have been destroyed while the loop ran in the background.
                  if (destroyed) {
                     return;
                  }

                  mProgressBar.setVisibility(View.GONE);
                  adapter = new PremiumAdapter(this, premiumModels);
                  adapter.setOnBuyListener((model) -> {
                     onBuyClicked(model);
                  });
                  mRecyclerView.setAdapter(adapter);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            });
         } else {
            SettingManager.setPurchasedId(this, 0);
            runOnUiThread(runnable);
            goToMainScreen();
         }
      } catch (Exception e) {
         e.printStackTrace();
         runOnUiThread(() -> showToast(R.string.title_purchase_error));
         goToMainScreen();
      }
   }

   /**
    * Compares a tier id with the reference level. Lower ids get "skip" and status 3, higher ids
    * get "buy now" and status 1, and an equal id gets an empty label and status 2. With a
    * reference of 2, tiers 1, 2 and 3 get statuses 3, 2 and 1.
    */
   private void updateButtonState(PremiumModel model, int currentId) {
      int id = (int) model.getId();

      if (id < currentId) {
         model.setLabelBtnBuy(getString(R.string.title_skip));
         model.setStatusBtn(3);
      } else if (id > currentId) {
         model.setLabelBtnBuy(getString(R.string.title_buy_now));
         model.setStatusBtn(1);
      } else {
         model.setLabelBtnBuy("");
         model.setStatusBtn(2);
      }
   }

   @Override
   public void initViews() {
      super.initViews();
      setUpActionBar(0, true);
      setActionBarTitle(R.string.title_pro_version);
      setUpRecyclerView(mRecyclerView);

      int space = getResources().getDimensionPixelOffset(R.dimen.small_margin);
      mRecyclerView.setPadding(0, space, 0, space);
      // The progress bar stays visible until loadProducts installs the adapter, and onBackAction
      // ignores back while it is visible.
      mProgressBar.setVisibility(View.VISIBLE);

      // Without the billing service the stored purchased id is reset to 0 and the user leaves the
      // screen.
      if (!BillingProcessor.isIabServiceAvailable(this)) {
         showToast(R.string.info_billing_invalid);
         goToMainScreen();

         SettingManager.setPurchasedId(this, 0);
         return;
      }

      initBilling();
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_upgrade_premium;
   }

   /**
    * Acts only after a purchase was started here. It reloads owned purchases, and if the selected
    * tier is now owned, stores its id and marks that tier as current. A failed reload resets the
    * stored id to 0.
    */
   @Override
   public void refreshPurchases() {
      super.refreshPurchases();
      if (selectedModel != null) {
         AppExecutors.getInstance().diskIO().execute(() -> {
            try {
               if (billingProcessor != null) {
                  if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
                     if (isPurchased(selectedModel.getProductId())) {
                        SettingManager.setPurchasedId(this, (int) selectedModel.getId());
                        updateButtonState(selectedModel, (int) selectedModel.getId());
                        refreshAdapter();
                     }
                  } else {
                     SettingManager.setPurchasedId(this, 0);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         });
      }
   }

   @Override
   public void onPurchaseHistoryRestored() {

   }

   /**
    * loadProducts queries the store, so it is pushed off the callback thread.
    */
   @Override
   public void onBillingInitialized() {
      AppExecutors.getInstance().diskIO().execute(() -> {
         loadProducts();
      });
   }

   /**
    * Accepts the callback only when the product matches the selected tier and the state is
    * success. It then stores that level and re-marks every tier against it: buying tier 2 makes
    * tier 1 skip, tier 2 current and tier 3 buyable.
    */
   @Override
   public void onProductPurchased(String productId, TransactionDetails details) {
      try {
         AppExecutors.getInstance().diskIO().execute(() -> {
            try {
               if (selectedModel != null
                       && TextUtils.equals(productId, selectedModel.getProductId())
                       && details != null && details.purchaseInfo != null
                       && details.purchaseInfo.purchaseData != null
                       && details.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                  SettingManager.setPurchasedId(this, (int) selectedModel.getId());
                  for (PremiumModel model : premiumModels) {
                     updateButtonState(model, (int) selectedModel.getId());
                  }
                  refreshAdapter();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onBillingError(int errorCode, Throwable throwable) {
      Log.e("DCM", "======>onBillingError errorCode=" + errorCode);
      if (errorCode == 1) {// no message for this code

      } else {
         // Every other error code ends the flow on the main screen.
         runOnUiThread(() -> showToast(R.string.title_purchase_error));
         goToMainScreen();
      }
   }

   /**
    * Returning true marks back as handled in both branches, so the superclass never sees it.
    */
   @Override
   public boolean onBackAction() {
      if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
         return true;
      }
      goToMainScreen();
      return true;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      try {
         // The billing processor sees the purchase-flow result first; only results it does not
         // handle reach the superclass.
         if (this.billingProcessor == null || !this.billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onDestroy() {
      try {
         // Set first so that pending UI tasks bail out. The adapter is detached and the list
         // cleared before the billing processor is released after super.onDestroy.
         destroyed = true;

         if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
         }

         if (premiumModels != null) {
            premiumModels.clear();
            premiumModels = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      super.onDestroy();
      try {
         if (billingProcessor != null) {
            billingProcessor.release();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
  }

   @Override
   public void onResume() {
      super.onResume();
      // Analytics is configured and activated again on every resume.
      Analytics.Config event = new Analytics.Config("YOUR_ANALYTICS_API_KEY");
      event.build();
      Analytics.activate(this, event);
   }
}
