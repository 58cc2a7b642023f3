/*
 * Turns a purchase API JSON reply into a mutable holder. The package-private constructor copies
 * each recognised top-level key into a scalar field or into one of four nested objects: campaign
 * data, per-product amounts, account figures and the bulk-purchase alert. A null or empty JSON, a
 * parse failure, or a status of -1 leaves every field null, and isEmpty reports all of these cases
 * by checking status alone. The nested classes are non-static inner classes, so each of their
 * instances is bound to an enclosing response. toString renders the parsed state as a single text
 * line.
 */
package jp.melvoza.game.android.purchase.api;

import jp.melvoza.game.android.purchase.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseApiResponse {

    /** ステータスコード */
    private Integer status;
    /** 結果コード */
    private String code;
    /** メッセージ */
    private String message;
    /** 購入処理ID */
    private String id;
    /** 購入したかったproductId */
    private String inappPurchaseProductId;
    /** ペイロード */
    private String inappPurchaseData;
    /** 購入確定セキュリティーキー */
    private String securityKey;

    /** [一括購入時]保護者ID作り変え後の生年月日 */
    private String birthday;
    /** [一括購入時]保護者ID作り変え後のproductId */
    private ProductList[] productLists;
    /** アカウント情報 */
    private AccountInfo accountInfo;
    /** 購入キャンペーン情報 */
    private CampaignInfo campaignInfo;
    /** まとめて購入警告 */
    private AlertAmountInfo alertAmountInfo;


    /**
     * Leaves every field null, so isEmpty reports an instance made this way as empty until
     * setStatus gives it a status.
     */
    PurchaseApiResponse() {
    }

    /**
     * A key is read only when isNull is false, meaning it exists and is not JSON null, so a
     * missing key keeps the field's default (null for object and Integer fields) rather than an
     * opt default. Scalar values use opt getters, which coerce instead of throwing; only the array
     * and element lookups can throw JSONException.
     */
    PurchaseApiResponse(JSONObject response) {

        // A null or key-less object returns before anything is assigned, so status stays null and
        // isEmpty is true; the nested objects are not created on this path.
        if (response == null || response.length() <= 0) {
            return;
        }

        try {

            if (!response.isNull("status")) {
                // The -1 fallback marks a status that optInt cannot read as a number, for example
                // "abc"; the finally block then wipes the whole object, and a server value of -1
                // is treated the same way.
                this.setStatus(response.optInt("status", -1));
            }
            if (!response.isNull("code")) {
                // optString turns non-string values into their text form, so a numeric code 200 is
                // stored as "200".
                this.setCode(response.optString("code"));
            }
            if (!response.isNull("message")) {
                this.setMessage(response.optString("message"));
            }
            if (!response.isNull("id")) {
                this.setId(response.optString("id"));
            }
            if (!response.isNull("productId")) {
                // The top-level productId key fills inappPurchaseProductId; productId keys inside
                // regularAmountList elements go to ProductList entries instead.
                this.setInappPurchaseProductId(response.optString("productId"));
            }
            if (!response.isNull("inappPurchaseData")) {
                this.setInappPurchaseData(response.optString("inappPurchaseData"));
            }
            if (!response.isNull("securityKey")) {
                this.setSecurityKey(response.optString("securityKey"));
            }
            if (!response.isNull("birthday")) {
                this.setBirthday(response.optString("birthday"));
            }

            // Created before any campaign key is checked, so after a successful parse
            // getCampaignInfo is non-null even when no banner or campaign keys were sent, unless
            // clear runs later.
            this.setCampaignInfo(new CampaignInfo());
            if (!response.isNull("bannerUrl")) {
                this.getCampaignInfo().setBannerUrl(response.optString("bannerUrl"));
            }
            if (!response.isNull("bannerSuppText")) {
                this.getCampaignInfo().setBannerSuppText(response.optString("bannerSuppText"));
            }
            if (!response.isNull("primaryCampaignMessage")) {
                this.getCampaignInfo().setPrimaryCampaignMessage(response.optString("primaryCampaignMessage"));
            }
            if (!response.isNull("enabledCampaigns")) {
                // getJSONArray throws JSONException when the value is not an array, which jumps to
                // the catch block and discards everything parsed so far.
                JSONArray _array = response.getJSONArray("enabledCampaigns");
                // An empty array leaves campaigns null rather than zero-length, unlike
                // productLists below, so readers must null-check it.
                if (_array.length() > 0) {
                    CampaignInfo.Campaign[] _campaignList = new CampaignInfo.Campaign[_array.length()];
                    for (int i = 0; i < _array.length(); i++) {
                        // getJSONObject throws if an element is not an object, aborting the whole
                        // parse rather than skipping that element.
                        JSONObject _campaign = _array.getJSONObject(i);
                        // Campaign is an inner class of CampaignInfo and needs an enclosing
                        // CampaignInfo instance; getNewCampaign supplies the one held by this
                        // response.
                        CampaignInfo.Campaign _campaignInfo = this.getCampaignInfo().getNewCampaign();
                        if (!_campaign.isNull("campaignId")) {
                            // optInt yields 0 for a present but non-numeric campaignId, and that
                            // int is boxed into the Integer field.
                            _campaignInfo.setCampaignId(_campaign.optInt("campaignId"));
                        }
                        if (!_campaign.isNull("campaignName")) {
                            _campaignInfo.setCampaignName(_campaign.optString("campaignName"));
                        }
                        if (!_campaign.isNull("campaignMessage")) {
                            _campaignInfo.setCampaignMessage(_campaign.optString("campaignMessage"));
                        }
                        if (!_campaign.isNull("bonusAmountMap")) {
                            // Kept as text; if the server sends an object here, optString stores
                            // its JSON serialization for callers to parse.
                            _campaignInfo.setBonusAmountMap(_campaign.optString("bonusAmountMap"));
                        }
                        // Slot i always holds JSON element i, so campaign order matches the
                        // server's array order.
                        _campaignList[i] = _campaignInfo;
                    }
                    this.getCampaignInfo().setCampaigns(_campaignList);
                }
            }

            // [一括購入時]保護者ID作り変え後のproductId
            this.productLists = new ProductList[0];
            // productLists was just set to a zero-length array, so a missing, null or empty
            // regularAmountList gives length 0 instead of null; only clear makes it null.
            if (!response.isNull("regularAmountList")) {
                JSONArray _array = response.getJSONArray("regularAmountList");
                if (_array.length() > 0) {
                    // Replaced with a right-sized array only when there is at least one entry; for
                    // example, two elements give length 2, filled by index in JSON order.
                    this.productLists = new ProductList[_array.length()];
                    for (int i = 0; i < _array.length(); i++) {
                        JSONObject _product = _array.getJSONObject(i);
                        // ProductList is a non-static inner class, so this new expression binds
                        // the entry to this response instance.
                        ProductList _productInfo = new ProductList();
                        if (!_product.isNull("productId")) {
                            _productInfo.setProductId(_product.optString("productId"));
                        }
                        if (!_product.isNull("paidAmount")) {
                            _productInfo.setPaidAmount(_product.optInt("paidAmount"));
                        }
                        if (!_product.isNull("earnedAmount")) {
                            _productInfo.setEarnedAmount(_product.optInt("earnedAmount"));
                        }
                        if (!_product.isNull("priceJPY")) {
                            _productInfo.setPriceJPY(_product.optInt("priceJPY"));
                        }
                        this.productLists[i] = _productInfo;
                    }
                }
            }

            // The account values are read from the same top-level object, not from a nested one,
            // and this holder is created even when none of its keys are present.
            this.accountInfo = new AccountInfo();
            if (!response.isNull("userId")) {
                this.accountInfo.setUserId(response.optString("userId"));
            }
            if (!response.isNull("closed")) {
                // closed and disabled are primitive booleans: an absent key leaves false, and
                // optBoolean returns false for values it cannot read as true or false, so a
                // missing flag cannot be told apart from false.
                this.accountInfo.setClosed(response.optBoolean("closed"));
            }
            if (!response.isNull("disabled")) {
                this.accountInfo.setDisabled(response.optBoolean("disabled"));
            }
            if (!response.isNull("balance")) {
                // Integer account fields stay null when their key is missing, which lets callers
                // tell an absent amount from 0; a present value that is not numeric becomes 0
                // through optInt, while a numeric string such as "500" becomes 500.
                this.accountInfo.setBalance(response.optInt("balance"));
            }
            if (!response.isNull("purchasedBalance")) {
                this.accountInfo.setPurchasedBalance(response.optInt("purchasedBalance"));
            }
            if (!response.isNull("earnedBalance")) {
                this.accountInfo.setEarnedBalance(response.optInt("earnedBalance"));
            }
            if (!response.isNull("bonusBalance")) {
                this.accountInfo.setBonusBalance(response.optInt("bonusBalance"));
            }
            // These paidAmount and earnedAmount reads use the top-level keys; identically named
            // keys inside regularAmountList elements feed ProductList instead.
            if (!response.isNull("paidAmount")) {
                this.accountInfo.setPaidAmount(response.optInt("paidAmount"));
            }
            if (!response.isNull("earnedAmount")) {
                this.accountInfo.setEarnedAmount(response.optInt("earnedAmount"));
            }
            if (!response.isNull("limitJpy")) {
                this.accountInfo.setLimitJpy(response.optInt("limitJpy"));
            }
            if (!response.isNull("purchasesJpy")) {
                this.accountInfo.setPurchasesJpy(response.optInt("purchasesJpy"));
            }
            if (!response.isNull("availableJpy")) {
                this.accountInfo.setAvailableJpy(response.optInt("availableJpy"));
            }
            if (!response.isNull("checkResult")) {
                this.accountInfo.setCheckResult(response.optString("checkResult"));
            }
            if (!response.isNull("additionalBalance")) {
                this.accountInfo.setAdditionalBalance(response.optInt("additionalBalance"));
            }

            // Like accountInfo, created whenever parsing reaches this point; with no alert keys it
            // reports alert false and confirmMonthAmount 0.
            this.alertAmountInfo = new AlertAmountInfo();
            if (!response.isNull("alert")) {
                this.alertAmountInfo.setAlert(response.optBoolean("alert"));
            }
            if (!response.isNull("confirmMonthAmount")) {
                this.alertAmountInfo.setConfirmMonthAmount(response.optInt("confirmMonthAmount"));
            }
        }
        catch (JSONException e) {

            // Logs the failure and wipes all fields, so a response that breaks partway through is
            // never handed out half-filled; callers detect it through isEmpty.
            Logger.e("Constructor Error.", e.getMessage(), e);
            this.clear();
        }
        finally {
            // Runs after both the normal path and the catch. A status of -1, whether unreadable or
            // sent as -1, clears everything; after a caught exception status is already null, so
            // the null guard also prevents unboxing a null Integer.
            if (this.getStatus() != null && this.getStatus() == -1) {
                this.clear();
            }
        }
    }

    /**
     * Sets every field back to null, including the nested objects and the product array, so later
     * getters return null instead of the defaults the constructor created, and isEmpty then
     * returns true.
     */
    public void clear() {
        this.status = null;
        this.code = null;
        this.message = null;
        this.id = null;
        this.inappPurchaseProductId = null;
        this.inappPurchaseData = null;
        this.securityKey = null;
        this.birthday = null;
        this.productLists = null;
        this.accountInfo = null;
        this.campaignInfo = null;
        this.alertAmountInfo = null;
    }

    /**
     * Emptiness depends on status alone: a reply with code and message but no status key is
     * reported empty, while one with only a status is not.
     */
    public static boolean isEmpty(PurchaseApiResponse response) {
        if (response == null) {
            return true;
        }
        if (response.getStatus() == null) {
            return true;
        }

        return false;
    }

    public Integer getStatus() {
        return status;
    }

    void setStatus(Integer status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getInappPurchaseData() {
        return inappPurchaseData;
    }

    void setInappPurchaseData(String inappPurchaseData) {
        this.inappPurchaseData = inappPurchaseData;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getBirthday() {
        return birthday;
    }

    void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Returns the held array itself, so changing its elements changes this response; it is
     * zero-length after a parse without entries and null after clear.
     */
    public ProductList[] getProductLists() {
        return productLists;
    }

    void setProductLists(ProductList[] productLists) {
        this.productLists = productLists;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    /**
     * Public, unlike most setters in this class, so code outside the package can replace the
     * campaign data or set it to null.
     */
    public void setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
    }

    public String getInappPurchaseProductId() {
        return inappPurchaseProductId;
    }

    void setInappPurchaseProductId(String inappPurchaseProductId) {
        this.inappPurchaseProductId = inappPurchaseProductId;
    }

    public AlertAmountInfo getAlertAmountInfo() {
        return alertAmountInfo;
    }

    void setAlertAmountInfo(AlertAmountInfo alertAmountInfo) {
        this.alertAmountInfo = alertAmountInfo;
    }

    @Override
    public String toString() {
        // The output covers the scalar fields, the product entries, the account and the alert;
        // campaignInfo is not included.
        StringBuilder sb = new StringBuilder();
        sb.append("PurchaseApiResponse=[");
        sb.append("status=");
        sb.append(this.status);
        sb.append(", code=");
        sb.append(this.code);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(", inappPurchaseProductId=");
        sb.append(this.inappPurchaseProductId);
        sb.append(", inappPurchaseData=");
        sb.append(this.inappPurchaseData);
        sb.append(", securityKey=");
        sb.append(this.securityKey);
        sb.append(", birthday=");
        sb.append(this.birthday);
        if (this.productLists == null) {
            sb.append(", productLists=");
            sb.append("null");
        } else {
            // Each entry is appended as ", ProductList [...]" with no field label, so a
            // zero-length array adds nothing; each element's toString is called directly, so every
            // slot must be non-null, as the constructor ensures.
            for (ProductList productList : this.productLists) {
                sb.append(", ");
                sb.append(productList.toString());
            }
        }
        // Nested objects delegate to their own toString; a null one is printed as
        // "accountInfo=null" or "alertAmountInfo=null".
        if (this.accountInfo == null) {
            sb.append(", accountInfo=");
            sb.append("null");
        } else {
            sb.append(", ");
            sb.append(this.accountInfo.toString());
        }
        if (this.alertAmountInfo == null) {
            sb.append(", alertAmountInfo=");
            sb.append("null");
        } else {
            sb.append(", ");
            sb.append(this.alertAmountInfo.toString());
        }
        sb.append("]");

        return sb.toString();
    }

    // ================== AlertAmount Object ==================
    public class AlertAmountInfo {

        /** まとめて購入警告表示フラグ */
        private boolean alert;
        /** 次数以上の場合には警告 */
        private int confirmMonthAmount;

        /**
         * Returns false when the response had no alert key, because the field is a primitive
         * boolean.
         */
        public boolean isAlert() {
            return alert;
        }

        public void setAlert(boolean alert) {
            this.alert = alert;
        }

        /**
         * Returns 0 when confirmMonthAmount was absent, JSON null, or not numeric.
         */
        public int getConfirmMonthAmount() {
            return confirmMonthAmount;
        }

        public void setConfirmMonthAmount(int confirmMonthAmount) {
            this.confirmMonthAmount = confirmMonthAmount;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("AlertAmountInfo [");
            sb.append("alert=");
            sb.append(this.alert);
            sb.append(", confirmMonthAmount=");
            sb.append(this.confirmMonthAmount);
            sb.append("]");
            return sb.toString();
        }
    }

    // ================== CampaignInfo Object ==================
    public class CampaignInfo {

        /**
         * Banner and message fields are null when their keys are absent or JSON null.
         */
        private String bannerUrl;
        private String bannerSuppText;
        private String primaryCampaignMessage;
        /**
         * Null unless enabledCampaigns held at least one element; in that case it has one entry
         * per element, in JSON order.
         */
        private Campaign[] campaigns;

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public String getBannerSuppText() {
            return bannerSuppText;
        }

        public void setBannerSuppText(String bannerSuppText) {
            this.bannerSuppText = bannerSuppText;
        }

        public String getPrimaryCampaignMessage() {
            return primaryCampaignMessage;
        }

        public void setPrimaryCampaignMessage(String primaryCampaignMessage) {
            this.primaryCampaignMessage = primaryCampaignMessage;
        }

        public Campaign[] getCampaigns() {
            return campaigns;
        }

        public void setCampaigns(Campaign[] campaigns) {
            this.campaigns = campaigns;
        }

        /**
         * Constructing a Campaign requires an enclosing CampaignInfo, and this method uses the
         * current instance. The new object is not added to campaigns; the caller must store it, as
         * the response constructor does.
         */
        public Campaign getNewCampaign() {
            return new Campaign();
        }

        @Override
        public String toString() {
            // Builds the campaign part first: each Campaign is prefixed by ", ", a null array
            // gives the text ", campaigns=null", and an empty array adds nothing. The result is
            // then inserted after the "campaigns=" label below.
            StringBuilder _campaignTxt = new StringBuilder();
            if (this.campaigns == null) {
                _campaignTxt.append(", campaigns=");
                _campaignTxt.append("null");
            }
            else {
                for (Campaign _campaign : this.campaigns) {
                    _campaignTxt.append(", ");
                    _campaignTxt.append(_campaign.toString());
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("CampaignInfo [");
            sb.append("bannerUrl=");
            sb.append(this.bannerUrl);
            sb.append(", bannerSuppText=");
            sb.append(this.bannerSuppText);
            sb.append(", primaryCampaignMessage=");
            sb.append(this.primaryCampaignMessage);
            sb.append(", campaigns=");
            sb.append(_campaignTxt);
            sb.append("]");
            return sb.toString();
        }

        // ================== Campaign Object ==================
        public class Campaign {

            /**
             * Stays null when the key is absent, but holds 0 when the key is present and not
             * numeric.
             */
            private Integer campaignId;
            private String campaignName;
            private String campaignMessage;
            /**
             * Raw text of bonusAmountMap; it is not parsed any further in this class.
             */
            private String bonusAmountMap;

            public Integer getCampaignId() {
                return campaignId;
            }

            public void setCampaignId(Integer campaignId) {
                this.campaignId = campaignId;
            }

            public String getCampaignName() {
                return campaignName;
            }

            public void setCampaignName(String campaignName) {
                this.campaignName = campaignName;
            }

            public String getCampaignMessage() {
                return campaignMessage;
            }

            public void setCampaignMessage(String campaignMessage) {
                this.campaignMessage = campaignMessage;
            }

            public String getBonusAmountMap() {
                return bonusAmountMap;
            }

            public void setBonusAmountMap(String bonusAmountMap) {
                this.bonusAmountMap = bonusAmountMap;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("Campaign [");
                sb.append("campaignId=");
                sb.append(this.campaignId);
                sb.append(", campaignName=");
                sb.append(this.campaignName);
                sb.append(", campaignMessage=");
                sb.append(this.campaignMessage);
                sb.append(", bonusAmountMap=");
                sb.append(this.bonusAmountMap);
                sb.append("]");
                return sb.toString();
            }
        }
    }

    // ================== AccountInfo Object ==================
    public class AccountInfo {

        /** ユーザーID */
        private String userId;
        /** 解約フラグ */
        private boolean closed;
        /** 利用停止フラグ */
        private boolean disabled;
        /** 残高(※加算後、キャンペーンボーナス含む) */
        private Integer balance;
        /** 購入チャージ残高 */
        private Integer purchasedBalance;
        /** 報酬付与残高 */
        private Integer earnedBalance;
        /** キャンペーンボーナス残高 */
        private Integer bonusBalance;
        /** 支払い予定合計金額（キャリア情報は含まない） */
        private Integer paidAmount;
        /** 獲得報酬合計金額（キャリア情報は含まない） */
        private Integer earnedAmount;

        /** 判定金額 */
        private Integer limitJpy;
        /** 課金額 */
        private Integer purchasesJpy;
        /** 判定後収支 */
        private Integer availableJpy;
        /** 判定結果 */
        private String checkResult;

        /** [ゲーム内通貨加算リクエスト時]加算されたAmebaPixChargeの額 */
        private Integer additionalBalance;

        public String getUserId() {
            return userId;
        }

        void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * Returns false both for an explicit false and for a missing or unreadable closed key.
         */
        public boolean isClosed() {
            return closed;
        }

        void setClosed(boolean closed) {
            this.closed = closed;
        }

        public boolean isDisabled() {
            return disabled;
        }

        void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        /**
         * The Integer getters of this class return null when the key was absent, so unboxing the
         * result into an int without a check throws NullPointerException.
         */
        public Integer getBalance() {
            return balance;
        }

        void setBalance(Integer balance) {
            this.balance = balance;
        }

        public Integer getPurchasedBalance() {
            return purchasedBalance;
        }

        void setPurchasedBalance(Integer purchasedBalance) {
            this.purchasedBalance = purchasedBalance;
        }

        public Integer getEarnedBalance() {
            return earnedBalance;
        }

        void setEarnedBalance(Integer earnedBalance) {
            this.earnedBalance = earnedBalance;
        }

        public Integer getBonusBalance() {
            return bonusBalance;
        }

        void setBonusBalance(Integer bonusBalance) {
            this.bonusBalance = bonusBalance;
        }

        public Integer getPaidAmount() {
            return paidAmount;
        }

        void setPaidAmount(Integer paidAmount) {
            this.paidAmount = paidAmount;
        }

        public Integer getEarnedAmount() {
            return earnedAmount;
        }

        void setEarnedAmount(Integer earnedAmount) {
            this.earnedAmount = earnedAmount;
        }

        public Integer getLimitJpy() {
            return limitJpy;
        }

        void setLimitJpy(Integer limitJpy) {
            this.limitJpy = limitJpy;
        }

        public Integer getPurchasesJpy() {
            return purchasesJpy;
        }

        void setPurchasesJpy(Integer purchasesJpy) {
            this.purchasesJpy = purchasesJpy;
        }

        public Integer getAvailableJpy() {
            return availableJpy;
        }

        void setAvailableJpy(Integer availableJpy) {
            this.availableJpy = availableJpy;
        }

        public String getCheckResult() {
            return checkResult;
        }

        void setCheckResult(String checkResult) {
            this.checkResult = checkResult;
        }

        public Integer getAdditionalBalance() {
            return additionalBalance;
        }

        /**
         * Public, unlike the other AccountInfo setters, so code outside the package can overwrite
         * this value after parsing.
         */
        public void setAdditionalBalance(Integer additionalBalance) {
            this.additionalBalance = additionalBalance;
        }

        @Override
        public String toString() {
            return "AccountInfo [userId=" + userId + ", closed=" + closed + ", disabled=" + disabled
                    + ", balance=" + balance + ", purchasedBalance=" + purchasedBalance + ", earnedBalance="
                    + earnedBalance + ", paidAmount=" + paidAmount + ", earnedAmount=" + earnedAmount
                    + ", limitJpy=" + limitJpy + ", purchasesJpy=" + purchasesJpy + ", availableJpy="
                    + availableJpy + ", checkResult=" + checkResult + ", additionalBalance=" + additionalBalance + "]";
        }
    }

    // ================== ProductList Object ==================
    public class ProductList {

        /** 商品ID */
        private String productId;
        /** 支払い予定合計金額（キャリア情報は含まない） */
        private Integer paidAmount;
        /** 獲得報酬合計金額（キャリア情報は含まない） */
        private Integer earnedAmount;
        /** 円換算 */
        private Integer priceJPY;

        public String getProductId() {
            return productId;
        }

        void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * Per-product amount from one regularAmountList element; it is separate from AccountInfo's
         * top-level paidAmount.
         */
        public Integer getPaidAmount() {
            return paidAmount;
        }

        void setPaidAmount(Integer paidAmount) {
            this.paidAmount = paidAmount;
        }

        public Integer getEarnedAmount() {
            return earnedAmount;
        }

        void setEarnedAmount(Integer earnedAmount) {
            this.earnedAmount = earnedAmount;
        }

        /**
         * Null when the element had no priceJPY key; optInt turns a numeric string such as "120"
         * into 120.
         */
        public Integer getPriceJPY() {
            return priceJPY;
        }

        void setPriceJPY(Integer priceJPY) {
            this.priceJPY = priceJPY;
        }

        @Override
        public String toString() {
            return "ProductList [productId=" + productId + ", paidAmount=" + paidAmount + ", earnedAmount=" + earnedAmount
                    + ", priceJPY=" + priceJPY + "]";
        }
    }
}
