<html><body>
<ul>
<li>현재 잔여한도는 40,000점 입니다.</li>
<li>고객님은 현재 블루 카드 실버 등급으로 2012년 연간 멤버십 할인한도는 50,000입니다.</li>
</ul>
<table>
<tr><th>날짜</th><th>사용처</th><th>구분</th><th>상태</th><th>결제금액</th><th>할인금액</th></tr>
<tr><td>2012.03.02</td><td>가나다 빵집</td><td>할인</td><td>승인</td><td class="tr">60,000</td><td class="tr">6,000</td></tr>
<tr><td>2012.03.15</td><td>라마바 극장</td><td>할인</td><td>승인</td><td class="tr">40,000</td><td class="tr">4,000</td></tr>
</table>
</body></html>
