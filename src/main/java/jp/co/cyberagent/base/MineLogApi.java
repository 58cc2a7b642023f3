/*
 * Posts batches of log DTOs as a JSON body to a log endpoint whose host depends on the configured
 * SERVER_URL or the environment, returning an ApiCall typed with a failure response.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.MineFailureResponse;
import jp.co.cyberagent.base.dto.mine.AbstractMineLog;
import jp.co.cyberagent.base.util.JsonUtil;

class MineLogApi extends JsonApiBase {
    private static final String TAG = "ad";

    @Override
    protected String baseUrl(Base.Environment environment) {
        if (SERVER_URL != null) {
            return SERVER_URL + "mine";
        }
        if (environment == Base.Environment.PRODUCT) {
            return "https://log.service.example";
        } else {
            return "https://stg.log.service.example";
        }
    }

    @Override
    protected String domainIdentifier() {
        return "log.service.example";
    }

    /**
     * The list must be non-empty: the target path is tr followed by the first entry's mine_id, so
     * every entry is posted under that ID.
     */
    public <T extends AbstractMineLog> ApiCall<Void, MineFailureResponse> postLogs(List<T> mineLogs) {
        Request.Builder builder = newRequest(newUri("tr").appendPath(mineLogs.get(0).mine_id).toString()).post(toJsonBody(mineLogs));
        return newCall(builder, Void.class, MineFailureResponse.class);
    }

    public <T> ApiCall<Void, MineFailureResponse> postLogsFor(String mine_id, List<T> mineLogs) {
        Request.Builder builder = newRequest(newUri("tr").appendPath(mine_id).toString()).post(toJsonBody(mineLogs));
        return newCall(builder, Void.class, MineFailureResponse.class);
    }

    private RequestBody toJsonBody(Object dto) {
        return RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON), JsonUtil.toJson(dto));
    }
}
