1 encounterData
0
1 mapLayer

0 actors
