<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<c:if test="${not empty requestScope['jp.sf.pal.webparts.Message']}">
<p><c:out value="${requestScope['jp.sf.pal.webparts.Message']}"/></p>
</c:if>
<form method="post" action="<portlet:actionURL/>">
タイトル: <input type="text" name="jp.sf.pal.webparts.Title" value="${fn:escapeXml(requestScope['jp.sf.pal.webparts.Title'])}"/><br/>
URL: <input type="text" name="jp.sf.pal.webparts.Url" value="${fn:escapeXml(requestScope['jp.sf.pal.webparts.Url'])}"/><br/>
表示用HTML:<br/>
<textarea name="jp.sf.pal.webparts.Code" rows="10" cols="60">${fn:escapeXml(requestScope['jp.sf.pal.webparts.Code'])}</textarea><br/>
<input type="submit" value="保存"/>
</form>
