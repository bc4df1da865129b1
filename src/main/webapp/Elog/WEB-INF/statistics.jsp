<%-- The statistics page: StatisticsServlet keeps the dates and chart settings in the session bean "statisticsBean"; the charts are its PNG paths. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Elog Statistics</title></head>
<body>
<h1>Elog Statistics</h1>
<p><a href="entries">Entries</a></p>
<form method="get" action="statistics">
<table>
<tr><td>Start date</td><td><input type="text" name="startDate" value="${statisticsBean.startDate}" /></td></tr>
<tr><td>End date</td><td><input type="text" name="endDate" value="${statisticsBean.endDate}" /></td></tr>
<tr><td>Chart type</td><td><input type="text" name="chartType" value="${statisticsBean.chartType}" /></td></tr>
<tr><td>Chart width</td><td><input type="text" name="chartWidth" value="${statisticsBean.chartWidth}" /></td></tr>
<tr><td>Chart height</td><td><input type="text" name="chartHeight" value="${statisticsBean.chartHeight}" /></td></tr>
<tr><td>Chart resolution</td><td><input type="text" name="chartResolution" value="${statisticsBean.chartResolution}" /></td></tr>
</table>
<input type="submit" value="Show" />
</form>
<h2>Entries</h2>
<p><img src="getEntriesChart" alt="Entries" /></p>
<p><img src="getEntriesRatesChart" alt="Entries rates" /></p>
<h2>Files</h2>
<p><img src="getFilesChart" alt="Files" /></p>
<p><img src="getFilesRatesChart" alt="Files rates" /></p>
</body>
</html>
