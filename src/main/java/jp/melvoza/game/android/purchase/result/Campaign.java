/*
 * Builds campaign data from an API CampaignInfo response. It copies the banner URL, banner text
 * and top message, and wraps each campaign in the response's array in an inner CampaignContent
 * object. Both classes also have no-arg constructors and setters, so an instance can be filled in
 * by hand. A null response, or a null field in it, simply leaves the matching fields null.
 */
package jp.melvoza.game.android.purchase.result;

import jp.melvoza.game.android.purchase.api.PurchaseApiResponse;

/**
 * キャンペーン情報インスタンスクラス
 * 
 * キャンペーン情報の取得用に利用する。
 * キャンペーン内容インスタンスを配列で保有している。
 * 
 */
public class Campaign {
  private String bannerUrl;             // バナーのURL
  private String bannerSuppText;        // バナー補助文言
  private String primaryCampaignMessage;    // 優先度が高いキャンペーン文言
  private CampaignContent[] campaignContents; // キャンペーン内容インスタンス
  
  /**
   * コンストラクタ
   */
  public Campaign() {
    // NOP
  }

  
  /**
   * コンストラクタ
   * @param response APIレスポンス情報
   */
  public Campaign(final PurchaseApiResponse.CampaignInfo response) {
    // With a null response the object stays empty, just like one made by the no-arg constructor.
    if (response != null) {
      this.bannerUrl = response.getBannerUrl();
      this.bannerSuppText = response.getBannerSuppText();
      this.primaryCampaignMessage = response.getPrimaryCampaignMessage();

      // The array is created only when the response has at least one campaign, so an empty list
      // from the API leaves campaignContents null, not a zero-length array.
      if (response.getCampaigns() != null && response.getCampaigns().length > 0) {
        campaignContents = new CampaignContent[response.getCampaigns().length];
        // The counter i follows the loop, so each response entry lands at the same index. For
        // example, three campaigns fill slots 0, 1 and 2.
        int i = 0;
        for (PurchaseApiResponse.CampaignInfo.Campaign campaign : response.getCampaigns()) {
          // CampaignContent is a non-static inner class, so this call links each content object to
          // the Campaign being built.
          CampaignContent campaignContent = new CampaignContent(campaign);
          campaignContents[i] = campaignContent;
          i++;
        }
      }
    }
  }
  
  /**
   * 空のキャンペーン情報インスタンスを生成する
   * 
   * @return 生成したインスタンス
   */
  public Campaign getNewCampaign() {
    return new Campaign();
  }
  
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

  /**
   * The given array is stored as the same reference, so later changes to that array show up
   * through getCampaigns.
   */
  public void setCampaigns(CampaignContent[] campaigns) {
    this.campaignContents = campaigns;
  }

  public CampaignContent[] getCampaigns() {
    return campaignContents;
  }

  @Override
  public String toString() {
    // Each content is written after a leading comma, so two contents print as "campaigns=,
    // Campaign [...], Campaign [...]". A null array prints as "campaigns=, campaigns=null".
    StringBuilder campaignBuilder = new StringBuilder();
    if (campaignContents == null) {
      campaignBuilder.append(", campaigns=").append("null");
    } else {
      for (CampaignContent campaignContent : campaignContents) {
        campaignBuilder.append(", ").append(campaignContent.toString());
      }
    }
    return "CampaignInfo [" +
           "bannerUrl=" + bannerUrl +
           ", bannerSuppText=" + bannerSuppText +
           ", primaryCampaignMessage=" + primaryCampaignMessage +
           ", campaigns=" + campaignBuilder +
           "]";
  }
  
  /**
   * Because the class is not static, code outside Campaign must create it from an existing
   * instance, as in campaign.new CampaignContent().
   */
  public class CampaignContent {
    private Integer campaignId;        // キャンペーンID
    private String campaignName;       // キャンペーン名
    private String campaignMessage;    // キャンペーン文言
    /**
     * The bonus table is kept as the raw string from the response and is not parsed here.
     */
    private String bonusAmountMap;     // ボーナスコインの対応表を持つ文字列

    /**
     * 無引数コンストラクタ
     */
    public CampaignContent() {
      // NOP
    }
    
    /**
     * A null response leaves all four fields null, just like the no-arg constructor.
     */
    public CampaignContent(final PurchaseApiResponse.CampaignInfo.Campaign response) {
      if (response != null) {
        this.campaignId = response.getCampaignId();
        this.campaignName = response.getCampaignName();
        this.campaignMessage = response.getCampaignMessage();
        this.bonusAmountMap = response.getBonusAmountMap();
      }
    }
    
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
      return "Campaign [" +
             "campaignId=" + campaignId +
             ", campaignName=" + campaignName +
             ", campaignMessage=" + campaignMessage +
             ", bonusAmountMap=" + bonusAmountMap +
             "]";
    }
  }
}
