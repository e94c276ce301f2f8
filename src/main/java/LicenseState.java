/**
 * Keeps the purchase and trial offer state and turns it into status codes for callers. mode 0
 * means inactive and is set directly, while 1, 2 and 3 go through tryActivate. tryActivate takes
 * effect only when the MG_PRODUCTS app property has a value and FeatureCheck 12 is available.
 * Modes 2 and 3 count as paid. In paid mode with the offer available, the purchase and license
 * queries return -51 or -53 and the trial query -52 or -54, chosen by PrefsHelper.identity(true).
 * Otherwise queryPurchaseStatus returns 0, while the trial and license queries return 0 for mode 2
 * and -46 for other active modes. So mode 3 with purchaseState 2 gives -46. The purchase and trial
 * states accept only 0, 1 or 2, and 2 withdraws the offer even when the has-flag is set. The
 * ShortString fields only grow by appending.
 */
public final class LicenseState {
   public ShortString screenTag;
   public ShortString lookupKey;
   public int mode = 0;
   public boolean hasPurchase;
   public int trialState;
   public boolean hasTrial;
   public ShortString hintText;
   public int purchaseState;

   public LicenseState() {
      this.lookupKey = new ShortString();
      this.hintText = new ShortString();
      this.screenTag = new ShortString();
   }

   public static LicenseState getInstance() {
      return GameApp.getApp().getLicense();
   }

   public final boolean isActive() {
      boolean result;
      if(this.mode != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final int queryPurchaseStatus() {
      int status = 0;
      if(this.isActive() && this.isPaidMode() && this.purchaseAvailable()) {
         PrefsHelper.getPrefs();
         if(PrefsHelper.identity(true)) {
            status = -51;
         } else {
            status = -53;
         }
      }

      return status;
   }

   public final int queryTrialStatus() {
      int status = 0;
      if(this.isActive()) {
         if(this.isPaidMode() && this.trialAvailable()) {
            PrefsHelper.getPrefs();
            if(PrefsHelper.identity(true)) {
               status = -52;
            } else {
               status = -54;
            }
         } else if(this.mode == 2) {
            status = 0;
         } else {
            status = -46;
         }
      }

      return status;
   }

   public final int queryLicenseStatus() {
      int status = 0;
      if(this.isActive()) {
         if(this.isPaidMode() && this.purchaseAvailable()) {
            PrefsHelper.getPrefs();
            if(PrefsHelper.identity(true)) {
               status = -51;
            } else {
               status = -53;
            }
         } else if(this.mode == 2) {
            status = 0;
         } else {
            status = -46;
         }
      }

      return status;
   }

   private boolean purchaseAvailable() {
      boolean available = this.hasPurchase;
      if(this.purchaseState == 2) {
         available = false;
      }

      return available;
   }

   public final void addLookupKey(ShortString key) {
      this.lookupKey.append(key);
   }

   private boolean trialAvailable() {
      boolean available = this.hasTrial;
      if(this.trialState == 2) {
         available = false;
      }

      return available;
   }

   public final void addHintText(ShortString text) {
      this.hintText.append(text);
   }

   public final void setMessage(int kind) {
      switch(kind) {
      case 0:
         this.screenTag.append(ShortStrings.toShortString("mnu"));
         return;
      case 1:
         this.screenTag.append(ShortStrings.toShortString("hlf"));
         return;
      case 2:
         this.screenTag.append(ShortStrings.toShortString("end"));
         break;
      default:
         break;
      }
   }

   public final void setMode(int mode) {
      if(mode != 1 && mode != 2 && mode != 3) {
         if(mode == 0) {
            this.mode = mode;
         }
      } else if(this.mode != mode) {
         this.tryActivate(mode);
         return;
      }
   }

   public final void setPurchaseState(int state) {
      if(state == 0 || state == 1 || state == 2) {
         this.purchaseState = state;
      }

   }

   public final void setTrialState(int state) {
      if(state == 0 || state == 1 || state == 2) {
         this.trialState = state;
      }

   }

   private static boolean isSupported() {
      return true;
   }

   private boolean isPaidMode() {
      boolean result;
      if(isSupported() && (this.mode == 2 || this.mode == 3)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private void tryActivate(int mode) {
      if(mode != 0 && hasProducts(new ShortString(GameCore.readAppPropertyText(ShortStrings.toShortString("MG_PRODUCTS")))) && FeatureCheck.isAvailable(12)) {
         this.mode = mode;
      }

   }

   public final void activateFromKey() {
      this.tryActivate(new ImplDetector().detectImpl());
   }

   private static boolean hasProducts(ShortString products) {
      return GameCore.hasValue(products);
   }
}
