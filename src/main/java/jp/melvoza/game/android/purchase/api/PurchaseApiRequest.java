package jp.melvoza.game.android.purchase.api;

import java.util.List;

import jp.melvoza.game.android.purchase.AHGPurchaseAuthInfo;

public class PurchaseApiRequest {
	
	private String deviceType;
	private String userToken;
	private String packageName;
	private String clientId;
	private String accessToken;
	private String asId;
	private String asUserId;
	/**
	 * Stays null until nativeApi stores the computed signature, just before the body is built.
	 */
	private String signature;
	private String productId;

	/**
	 * Null means a single-product request. A non-null list switches the body and the signature to
	 * per-item receipts.
	 */
	private List<PurchaseData> purchaseDataList;
	private String birthday;

	/**
	 * コンストラクタ
	 */
	public PurchaseApiRequest() {

	}
	
	public PurchaseApiRequest(AHGPurchaseAuthInfo authInfo) {
		// Device type is kept as a string but sent as an integer by createBodyJSON. The
		// no-argument constructor leaves it null, and then building the body fails with
		// NumberFormatException.
		deviceType = "2";
		userToken = authInfo.getUserToken();
		packageName = authInfo.getPackageName();
		clientId = authInfo.getClientId();
		accessToken = authInfo.getAccessToken();
		asId = authInfo.getAsId();
		asUserId = authInfo.getAsUserId();
	}
	
	String getDeviceType() {
		return deviceType;
	}
	
	String getUserToken() {
		return userToken;
	}
	
	String getPackageName() {
		return packageName;
	}
	
	String getClientId() {
		return clientId;
	}
	
	String getAccessToken() {
		return accessToken;
	}
	
	String getAsId() {
		return asId;
	}
	
	String getAsUserId() {
		return asUserId;
	}
	
	String getSignature() {
		return signature;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getProductId() {
		return productId;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public List<PurchaseData> getPurchaseDataList() {
		return purchaseDataList;
	}

	public void setPurchaseDataList(List<PurchaseData> purchaseDataList) {
		this.purchaseDataList = purchaseDataList;
	}

	/**
	 * PurchaseData is an inner, non-static class, so every item has to be created from an existing
	 * request object. This method does that.
	 */
	public PurchaseData newPurchaseData() {
		return new PurchaseData();
	}
	
	public class PurchaseData {

		private String productId;
		private String inappPurchaseData;
		private String inappDataSignature;
		private String securityKey;

		public String getProductId() {
			return productId;
		}
		
		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getInappPurchaseData() {
			return inappPurchaseData;
		}

		public void setInappPurchaseData(String inappPurchaseData) {
			this.inappPurchaseData = inappPurchaseData;
		}

		public String getInappDataSignature() {
			return inappDataSignature;
		}

		public void setInappDataSignature(String inappDataSignature) {
			this.inappDataSignature = inappDataSignature;
		}

		public String getSecurityKey() {
			return securityKey;
		}

		public void setSecurityKey(String securityKey) {
			this.securityKey = securityKey;
		}

		@Override
		public String toString() {
			return "PurchaseData [productId=" + productId
					+ ", inappPurchaseData=" + inappPurchaseData
					+ ", inappDataSignature=" + inappDataSignature
					+ ", securityKey=" + securityKey
					+ "]";
		}

	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PurchaseApiRequest [");
		builder.append("deviceType=");
		builder.append(deviceType);
		builder.append(", userToken=");
		builder.append(userToken);
		builder.append(", packageName=");
		builder.append(packageName);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", accessToken=");
		builder.append(accessToken);
		builder.append(", asId=");
		builder.append(asId);
		builder.append(", asUserId=");
		builder.append(asUserId);
		builder.append(", signature=");
		builder.append(signature);
		builder.append(", productId=");
		builder.append(productId);
		builder.append(", birthday=");
		builder.append(birthday);

		// Appends one purchaseData entry for each list item, in list order.
		if (purchaseDataList != null) {
			for (PurchaseData data: purchaseDataList) {
				builder.append(", purchaseData=");
				builder.append(data.toString());
			}
		}

		builder.append("]");
		return builder.toString();
	}

}
