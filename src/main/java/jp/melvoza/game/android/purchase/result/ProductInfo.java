/*
 * Groups a Product array with a Campaign so product data and campaign data travel together as one
 * result. The constructor and setters store the given references directly, without copying.
 * toString lists each product by index and then prints the campaign.
 */
package jp.melvoza.game.android.purchase.result;

/**
 * 商品情報インスタンスクラス
 * 
 * 商品情報の取得用に利用する。 商品インスタンスを配列で保有している。
 * 
 */
public class ProductInfo {

	private Product[] products; // 商品インスタンス
	private Campaign campaign; // キャンペーン情報インスタンスクラス

	/**
	 * コンストラクタ
	 */
	public ProductInfo() {
		// NOP
	}

	public ProductInfo(final Product[] products, Campaign campaign) {
		this.products = products;
		this.campaign = campaign;
	}

	public Product[] getProducts() {
		return products;
	}

	public void setProducts(Product[] products) {
		this.products = products;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	// 各商品とキャンペーン情報を文字列化する
	@Override
	public String toString() {
		// With two products the output is "ProductInfo [products[0]=...,products[1]=...,
		// campaign=...]", with a comma after each product. A null element in the array would throw
		// NullPointerException at the toString call.
		StringBuilder builder = new StringBuilder();
		builder.append("ProductInfo [");
		if (products == null) {
			builder.append("products=").append("null");
		} else {
			for (int i = 0; i < products.length; i++) {
				builder.append("products[" + i + "]=");
				builder.append(products[i].toString());
				builder.append(",");
			}
		}

		// append(Object) writes "null" for a missing campaign, so this step never throws.
		builder.append(" campaign=").append(campaign).append("]");

		return builder.toString();
	}
}
