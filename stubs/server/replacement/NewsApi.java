package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The news H5 pages: /h5/article/<id>, one article each. */
class NewsApi {

    private final JSONArray articles;

    NewsApi(AppApi api) {
        articles = api.data.getJSONArray("articles");
        api.pages.put("article", this::article);
    }

    private ReplacementServer.Reply article(ReplacementServer.Request request) {
        String[] parts = request.path.split("/");
        for (int i = 0; i < articles.size(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (parts.length > 3 && parts[3].equals(article.getString("id"))) {
                return ReplacementServer.Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + article.getString("title") + "</title></head><body><h3>" + article.getString("title") + "</h3>"
                        + article.getString("content") + "</body></html>");
            }
        }
        return null;
    }
}
