/*
 * Lets a user store an HTML snippet, a window title and a URL as per-window portlet preferences,
 * and renders them through JSP pages. init reads defaults for those three values and for the JSP
 * paths from init parameters. Render requests in view and edit mode both end in renderView, which
 * sets the window title and the HTML as a request attribute before including the page. An
 * edit-mode action stores the submitted values, then passes a localized confirmation through a
 * render parameter that the following edit render reads back as its message.
 */
package jp.sf.pal.webparts;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Webパーツ・ポートレットです。
 * 外部Webアプリケーションの情報（表示用HTML、タイトル、URL）を編集モードで入力することができます。
 */
public class WebPartsPortlet extends GenericPortlet {

    /** ロガー */
    private static final Log log = LogFactory.getLog(WebPartsPortlet.class);

    /** ウィンドウ・タイトルのポートレット設定 */
    public static final String TITLE = "jp.sf.pal.webparts.Title";

    /** 表示用HTMLのポートレット設定 */
    public static final String CODE = "jp.sf.pal.webparts.Code";

    /** URLのポートレット設定 */
    public static final String URL = "jp.sf.pal.webparts.Url";

    /** 表示画面のJSPページ名 */
    public static final String VIEW_PAGE = "jp.sf.pal.webparts.ViewPage";

    /** 編集画面のJSPページ名 */
    public static final String EDIT_PAGE = "jp.sf.pal.webparts.EditPage";

    /** メッセージのパラメータ名 */
    public static final String MESSAGE = "jp.sf.pal.webparts.Message";

    /** 表示画面のデフォルトのJSPページ名 */
    public static final String DEFAULT_VIEW_VALUE = "/WEB-INF/jsp/view.jsp";

    /** 編集画面のデフォルトのJSPページ名 */
    public static final String DEFAULT_EDIT_VALUE = "/WEB-INF/jsp/edit.jsp";

    /** ウィンドウ・タイトルの初期値 */
    private String defaultTitle = "";

    /** 表示用HTMLの初期値 */
    private String defaultCode = "";

    /** URLの初期値 */
    private String defaultUrl = "";

    /** 表示画面のデフォルトのJSPページ名 */
    private String defaultViewPage = "";

    /** 編集画面のデフォルトのJSPページ名 */
    private String defaultEditPage = "";

    /**
     * ポートレットを初期化します。
     */
    public void init(PortletConfig config) throws PortletException {
        // super.init must run first so that getPortletConfig and getPortletContext, used later,
        // return this configuration.
        super.init(config);
        // Absent init parameters yield null here, so the three value defaults stay null rather
        // than empty; only the two page paths get fallbacks below.
        this.defaultTitle = config.getInitParameter(TITLE);
        this.defaultCode = config.getInitParameter(CODE);
        this.defaultUrl = config.getInitParameter(URL);
        this.defaultViewPage = config.getInitParameter(VIEW_PAGE);
        // Without an init parameter the built-in JSP path is used, so a deployment need not
        // configure its pages.
        if (defaultViewPage == null) {
            this.defaultViewPage = DEFAULT_VIEW_VALUE;
        }
        this.defaultEditPage = config.getInitParameter(EDIT_PAGE);
        if (defaultEditPage == null) {
            this.defaultEditPage = DEFAULT_EDIT_VALUE;
        }
        // The guard avoids building the concatenated strings when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("init(PortletConfig) - " +
                    "defaultTitle=" + defaultTitle);
            log.debug("init(PortletConfig) - " +
                    "defaultCode=" + defaultCode);
            log.debug("init(PortletConfig) - " +
                    "defaultUrl=" + defaultUrl);
            log.debug("init(PortletConfig) - " +
                    "defaultViewPage=" + defaultViewPage);
            log.debug("init(PortletConfig) - " +
                    "defaultEditPage=" + defaultEditPage);
        }
    }

    /**
     * レンダリング要求を処理し、表示モードの画面を表示します。
     * @param request レンダリング要求
     * @param response レンダリング応答
     * @throws PortletException PortletExceptionが発生した場合
     * @throws IOException 入出力エラーが発生した場合
     */
    protected void doView(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {
        if (log.isDebugEnabled()) {
            log.debug("doView(RenderRequest, RenderResponse)");
        }
        // ビューJSPページ名を取得する
        String viewPage = defaultViewPage;
        renderView(request, response, viewPage);
    }

    /**
     * レンダリング要求を処理し、編集モードの画面を表示します。
     * @param request レンダリング要求
     * @param response レンダリング応答
     * @throws PortletException PortletExceptionが発生した場合
     * @throws IOException 入出力エラーが発生した場合
     */
    protected void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {
        if (log.isDebugEnabled()) {
            log.debug("doEdit(RenderRequest, RenderResponse)");
        }
        // 編集JSPページ名を取得する
        String viewPage = defaultEditPage;
        // メッセージを設定する
        String msg = request.getParameter(MESSAGE);
        // A null message occurs on any edit render that does not follow a save; replacing it with
        // an empty string keeps the attribute non-null.
        if (msg == null) {
            msg = "";
        }
        request.setAttribute(MESSAGE, msg);
        // ポートレット設定を取得する
        PortletPreferences prefs = request.getPreferences();
        // Stored preferences take precedence over the init defaults. The HTML code is not set here
        // because renderView sets it for both modes.
        request.setAttribute(TITLE, prefs.getValue(TITLE, this.defaultTitle));
        request.setAttribute(URL, prefs.getValue(URL, this.defaultUrl));
        renderView(request, response, viewPage);
    }

    /**
     * 指定されたJSPページを表示します。
     * @param request レンダリング要求
     * @param response レンダリング応答
     * @param viewPage ビューJSPページ名
     * @throws PortletException PortletExceptionが発生した場合
     * @throws IOException 入出力エラーが発生した場合
     */
    protected void renderView(RenderRequest request, RenderResponse response,
            String viewPage) throws PortletException, IOException {
        if (log.isDebugEnabled()) {
            log.debug("renderView(RenderRequest, RenderResponse, String) " +
                    "- viewPage=" + viewPage);
        }
        // The content type is set before the include so that the included page's output is sent as
        // HTML.
        response.setContentType("text/html");
        PortletContext context = getPortletContext();
        PortletPreferences prefs = request.getPreferences();
        // ウィンドウ・タイトルを設定する
        response.setTitle(prefs.getValue(TITLE, this.defaultTitle));

        // ポートレット設定を取得する
        request.setAttribute(CODE, prefs.getValue(CODE, this.defaultCode));

        // viewPage is a context-relative path such as "/WEB-INF/jsp/view.jsp". Using include
        // writes the page's output into this response.
        PortletRequestDispatcher dispatcher =
                context.getRequestDispatcher(viewPage);
        dispatcher.include(request, response);
    }

    /**
     * ポートレットのアクションを処理します。
     * 
     * @param request アクション要求
     * @param response アクション応答
     * @throws PortletException PortletExceptionが発生した場合
     * @throws IOException 入出力エラーが発生した場合
     */
    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {
        if (log.isDebugEnabled()) {
            log.debug("processAction(ActionRequest, ActionResponse) " +
                    "- request.getPortletMode()=" + request.getPortletMode());
        }
        // Actions in any other mode are ignored, leaving the preferences unchanged and setting no
        // message.
        if (request.getPortletMode().equals(PortletMode.EDIT)) {
            // CODEの値を取得する
            String codeValue = request.getParameter(CODE);
            // Missing fields become empty strings and are stored as such. A stored empty value
            // counts as a value, so later renders show it instead of the init default; e.g. init
            // title "News" plus a form without a title gives an empty window title afterwards.
            if (codeValue == null) {
                codeValue = "";
            }

            // TITLEの値を取得する
            String titleValue = request.getParameter(TITLE);
            if (titleValue == null) {
                titleValue = "";
            }

            // URLの値を取得する
            String urlValue = request.getParameter(URL);
            if (urlValue == null) {
                urlValue = "";
            }

            // リポジトリへ格納する
            PortletPreferences prefs = request.getPreferences();
            prefs.setValue(CODE, codeValue);
            prefs.setValue(TITLE, titleValue);
            prefs.setValue(URL, urlValue);
            // The setValue calls only stage the changes; store persists all three together, and it
            // may throw if the preferences fail validation.
            prefs.store();

            // The bundle is chosen by the request locale, so the confirmation follows the user's
            // language.
            ResourceBundle bundle = getPortletConfig()
                    .getResourceBundle(request.getLocale());

            // メッセージの値を出力する
            response.setRenderParameter(MESSAGE,
                    bundle.getString("WebPartsPortlet.msg.Updated"));
        }
    }
}
