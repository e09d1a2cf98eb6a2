<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tld/jpattern.tld" prefix="jp" %>
<%-- TagTest: the tag branches example.jsp does not reach; copied into the webapp while the test runs. --%>
<jp:select name="corp" brcode="TGCORP,CMN" option="1"/>
<jp:select name="sel" brcode="TGCORP" option="4"/>
<jp:input name="rad" type="radio" brcode="TGCORP" option="3"/>
<jp:select name="csel" brcode="TGCACHE"/>
<jp:input name="cinp" type="checkbox" brcode="TGCACHE"/>
<jp:inputsearch name="srch"/><jp:inputsearch name="srch"/>
<% pageContext.setAttribute("LANGUAGE", "ko"); %>
[ko]<jp:message key="cmn.job_success"/>
<jp:select name="kosel" brcode="TGCORP" option="10"/>
<jp:inputsearch name="usr" onBlur="mine()"/><jp:inputsearch name="day" type="CLND" onKeyDown="mine()"/>
<jp:inputsearch name="per" type="TERM" onKeyDown="mine()"/><jp:title title="More" moreEvent="showMore('a', 1)"/>
<% if (request.getParameter("badgrid") != null) { %><jp:grid id="bad"><tr><td width="80" column="c" format="COMBO" option="x"/></tr></jp:grid><% } %>
