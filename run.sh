#!/bin/sh
# Webパーツ・ポートレットを Apache Pluto 2.0.3 (Tomcat 9) のポータルに配備して起動します。
# 起動: sh run.sh (ポート番号は PORT、既定は 18080)  停止: sh run.sh stop
set -e
cd "$(dirname "$0")"
T=target/tomcat
if [ "$1" = stop ]; then kill "$(cat target/tomcat.pid)"; exit; fi
PORT=${PORT:-18080}
get() { mvn -q -B dependency:copy -Dartifact="$1" -DoutputDirectory="$2"; }

mvn -q -B package
rm -rf $T target/host && mkdir -p target/host
get org.apache.tomcat:tomcat:9.0.98:tar.gz target/host
tar xzf target/host/tomcat-9.0.98.tar.gz -C target && mv target/apache-tomcat-9.0.98 $T
for a in org.apache.portals:portlet-api_2.0_spec:1.0 javax.ccpp:ccpp:1.0 \
    org.apache.portals.pluto:pluto-container-api:2.0.3 \
    org.apache.portals.pluto:pluto-container-driver-api:2.0.3 \
    org.apache.portals.pluto:pluto-taglib:2.0.3; do
  get $a $T/lib
done

# ポータル本体は webapps/ の外に置き、ポートレットより先に起動させる
get org.apache.portals.pluto:pluto-portal:2.0.3:war target/host
mkdir $T/pluto && (cd $T/pluto && jar xf ../../host/pluto-portal-2.0.3.war)
mkdir -p $T/conf/Catalina/localhost
echo "<Context docBase=\"$PWD/$T/pluto\" crossContext=\"true\"/>" \
  > $T/conf/Catalina/localhost/pluto.xml
cat > $T/pluto/WEB-INF/pluto-portal-driver-config.xml <<XML
<pluto-portal-driver version="1.1"
    xmlns="http://portals.apache.org/pluto/xsd/pluto-portal-driver-config.xsd">
  <portal-name>pluto-portal-driver</portal-name>
  <portal-version>2.0.3</portal-version>
  <container-name>Pluto Portal Driver</container-name>
  <supports>
    <portlet-mode>view</portlet-mode>
    <portlet-mode>edit</portlet-mode>
    <window-state>normal</window-state>
    <window-state>maximized</window-state>
    <window-state>minimized</window-state>
  </supports>
  <render-config default="WebParts">
    <page name="WebParts" uri="/WEB-INF/themes/pluto-default-theme.jsp">
      <portlet context="/webparts" name="WebPartsPortlet"/>
    </page>
  </render-config>
</pluto-portal-driver>
XML
rm -rf $T/webapps/* && cp target/webparts.war $T/webapps/

sed -i 's|</tomcat-users>|<role rolename="pluto"/><user username="pluto" password="pluto" roles="pluto"/>&|' \
  $T/conf/tomcat-users.xml
sed -i 's|</web-app>|<request-character-encoding>UTF-8</request-character-encoding><response-character-encoding>UTF-8</response-character-encoding>&|' \
  $T/conf/web.xml
sed -i -e 's/port="8005"/port="-1"/' \
  -e "s/<Connector port=\"8080\"/<Connector address=\"127.0.0.1\" port=\"$PORT\"/" $T/conf/server.xml

$T/bin/catalina.sh run > target/tomcat.out 2>&1 &
echo $! > target/tomcat.pid
until grep -qs "'/webparts' registered" $T/logs/pluto.*.log; do sleep 1; done
echo "http://127.0.0.1:$PORT/pluto/portal/WebParts"
