1 image
data/npc2/0
1 frames
0,0,48,48
3 sequences
0,8
0,8
0,8
