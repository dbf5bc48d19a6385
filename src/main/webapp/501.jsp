<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><title>无权访问</title></head>
<body><p>${ex}</p></body>
</html>
