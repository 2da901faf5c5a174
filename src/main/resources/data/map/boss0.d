1 bonusData
0
1 mapLayer

0 actors
