<%@ page pageEncoding="UTF-8" %>${requestScope['jp.sf.pal.webparts.Code']}
