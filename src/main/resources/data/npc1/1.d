1 image
data/npc1/1
2 frames
0,0,16,16
16,0,16,16
1 sequences
0,4,1,4
