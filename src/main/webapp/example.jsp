<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tld/jpattern.tld" prefix="jp" %>
<%-- One use of each jpattern tag against the shipped codes (tb_code groups DEMO and COM002). --%>
<html>
<head><title>jpattern tags</title></head>
<body>
<form name="form1">

<jp:title key="example.title" title="Tag examples"/>

<p>select: <jp:select name="demo" brcode="DEMO" selCode="02"/></p>
<p>input: <jp:input name="demo_chk" type="checkbox" brcode="DEMO" checkcode="01"/></p>
<p>inputsearch: <jp:inputsearch name="user_id" type="AGNT"/></p>
<p>button: <jp:button name="btnSearch" kind="SEARCH" onClick="alert('search')"/></p>
<p>imagebutton: <jp:imagebutton name="btnSave" kind="SAVE" onClick="alert('save')"/></p>
<p>message: <jp:message key="cmn.job_success"/>
	/ <jp:message key="example.none">No message for this key.</jp:message></p>

<jp:table id="tbl" width="300" height="60" rows="2">
<tr event="O">
	<td width="80" key="example.code" title="Code" column="code"/>
	<td width="200" key="example.name" title="Name" column="codenm"><input type="text" name="codenm" class="input_text"/></td>
</tr>
</jp:table>

<jp:grid id="grd" width="400" height="200">
<tr event="O">
	<td width="80" key="example.code" title="Code" column="code"/>
	<td width="200" key="example.name" title="Name" column="codenm" format="COMBO" brcode="DEMO" option="4" editable="true"/>
</tr>
</jp:grid>

</form>
</body>
</html>
