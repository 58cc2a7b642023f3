package jp.melvoza.game.android.purchase.result;

/**
 * 購入した商品の情報。
 * 
 */
public class PurchaseInfo {
	/**
	 * Every field is null after the no-arg constructor, which stands for a product without
	 * details.
	 */
	private String itemType; // 購入時の商品種別
	private String orderId; // 注文ID
	private String sku; // 商品ID
	private String type; // 商品詳細の種別
	private String price; // 価格(数字のみ)
	private String title; // 商品名
	private String description; // 商品説明
	private String json; // 商品詳細のJSON

	/**
	 * コンストラクタ
	 */
	public PurchaseInfo() {
		// NO OPERATION
	}

	/**
	 * コンストラクタ
	 */
	public PurchaseInfo(final String itemType, final String orderId, final String sku, final String type,
			final String price, final String title, final String description, final String json) {
		this.itemType = itemType;
		this.orderId = orderId;
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
		this.json = json;
	}

	public String getPrice() {
		return this.price;
	}

	@Override
	public String toString() {
		return "PurchaseInfo [" + "itemType=" + itemType + ", orderId=" + orderId + ", sku=" + sku
				+ ", type=" + type + ", price=" + price + ", title=" + title
				+ ", description=" + description + ", json=" + json + "]";
	}
}
