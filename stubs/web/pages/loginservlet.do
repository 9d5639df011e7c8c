<html><head><title>로그인</title></head>
<body><p>로그인되었습니다.</p></body></html>
