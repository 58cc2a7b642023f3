package jp.melvoza.game.android.purchase.util;

/**
 * The outcome of one billing operation: a billing-library response code and its message. 0 (OK)
 * is success; the flow also reads 1 (user canceled) and 7 (item already owned).
 */
public class IabResult {
   int mResponse;
   String mMessage;

   public IabResult(int response, String message) {
      this.mResponse = response;
      this.mMessage = message;
   }

   public int getResponse() { return mResponse; }

   public String getMessage() { return mMessage; }

   public boolean isSuccess() { return mResponse == 0; }

   public boolean isFailure() { return !isSuccess(); }

   @Override
   public String toString() {
      return "IabResult: " + mMessage + " (response: " + mResponse + ")";
   }
}
